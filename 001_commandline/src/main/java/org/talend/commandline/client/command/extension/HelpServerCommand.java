package org.talend.commandline.client.command.extension;

import java.util.List;

/**
 * Prints the help of the given commands (all commands when none).
 */
public class HelpServerCommand extends AbstractServerCommand {

    /**
     * Never null.
     */
    public List<String> getCommandNames() {
        return getStringValues("commandName"); //$NON-NLS-1$
    }
}
