// Stand-in for the host studio's org.talend.commons.exception.WarningException (warnings, one per line, in the message).
package org.talend.commons.exception;

public class WarningException extends Exception {

    private static final long serialVersionUID = 1L;
}
