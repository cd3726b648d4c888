/*
 * Writes a command line made of the command name alone, with no options.
 */
package org.talend.commandline.client.command;

/**
 * Initializes the local repository.
 */
public class InitLocalCommand extends JavaServerCommand {

    @Override
    public String writeToString(boolean hidePasswords) {
        return CommandLineNames.INIT_LOCAL;
    }
}
