package org.talend.commandline.client.command;

/**
 * Asks the server to stop.
 */
public class StopServerCommand extends JavaServerCommand {

    @Override
    public String writeToString(boolean hidePasswords) {
        return CommandLineNames.STOP_SERVER;
    }
}
