// Stand-in for the host studio's org.talend.commons.exception.PersistenceException (repository persistence failure).
package org.talend.commons.exception;

public class PersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
