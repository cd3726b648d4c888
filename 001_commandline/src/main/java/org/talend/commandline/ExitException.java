/*
 * Checked exception carrying no message or data beyond its type.
 */
package org.talend.commandline;

public class ExitException extends Exception {
    private static final long serialVersionUID = 4536193219806353184L;
}
