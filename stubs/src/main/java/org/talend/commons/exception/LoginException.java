// Stand-in for the host studio's org.talend.commons.exception.LoginException (a logon that cannot be done).
package org.talend.commons.exception;

public class LoginException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    public LoginException(String message) {
        super(message);
    }
}
