/*
 * Writes a command line made of the command name alone. hidePasswords has no effect since there is
 * nothing to mask.
 */
package org.talend.commandline.client.command;

/**
 * Logs off the current project.
 */
public class LogoffProjectCommand extends JavaServerCommand {

    @Override
    public String writeToString(boolean hidePasswords) {
        return CommandLineNames.LOGOFF_PROJECT;
    }
}
