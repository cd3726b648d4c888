/*
 * Option parse error carrying its own text: the option passed up to OptionException is null, and
 * getMessage returns the stored message.
 */
package org.talend.commandline;

import org.apache.commons.cli2.OptionException;

public class ParserException extends OptionException {
    private static final long serialVersionUID = 8652258058034528676L;

    private final String message;
    

    public ParserException(String message) {
        super(null);
        this.message = message;
    }
    
    @Override
    public String getMessage() {
        return message;
    }
}
