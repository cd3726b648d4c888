/*
 * Checked exception that carries a short message, "Migration Check Failed" unless one is given,
 * alongside an optional cause whose stack trace serves as the detailed message.
 */
package org.talend.commandline.migrationcheck.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CheckProjectException extends Exception {

    private static final long serialVersionUID = -8790256354600112226L;

    private String simpleMsg = "Migration Check Failed";

    public CheckProjectException(String simpleMsg) {

        this.simpleMsg = simpleMsg;
    }

    public CheckProjectException(Throwable cause) {
        super(cause);
    }

    public CheckProjectException(String simpleMsg, Throwable cause) {
        super(cause);
        this.simpleMsg = simpleMsg;
    }

    public String getSimpleMsg() {
        return this.simpleMsg;
    }

    /**
     * With no cause this returns the short message; otherwise it returns the cause's full stack
     * trace, not this exception's own.
     */
    public String getDetailMsg() {
        if (this.getCause() == null) {
            return simpleMsg;
        }

        return ExceptionUtils.getStackTrace(this.getCause());
    }
}
