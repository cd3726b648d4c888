package org.talend.commandline.migrationcheck.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CheckProjectException extends Exception {

    private static final long serialVersionUID = -8790256354600112226L;

    /**
     * Default summary, kept when only a cause is given.
     */
    private String simpleMsgKey = "Migration Check Failed";

    public CheckProjectException(String simpleMsgKey) {

        this.simpleMsgKey = simpleMsgKey;
    }

    public CheckProjectException(Throwable cause) {
        super(cause);
    }

    public CheckProjectException(String simpleMsgKey, Throwable cause) {
        super(cause);
        this.simpleMsgKey = simpleMsgKey;
    }

    public String getSimpleMsg() {
        return this.simpleMsgKey;
    }

    /**
     * Returns the cause's full stack trace when there is one, otherwise the summary text.
     */
    public String getDetailMsg() {
        if (this.getCause() == null) {
            return simpleMsgKey;
        }

        return ExceptionUtils.getStackTrace(this.getCause());
    }
}
