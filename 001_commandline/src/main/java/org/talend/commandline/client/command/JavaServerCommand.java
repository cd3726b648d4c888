package org.talend.commandline.client.command;

/**
 * A command queued on the command-line server. A client sends it as its command line
 * (writeToString), which the server parses back into the same command. Equality stays identity:
 * the server gives each queued instance its own id and status.
 */
public abstract class JavaServerCommand {

    private CommandGroupCommand groupCommand;

    /**
     * Returns the group this command belongs to, or null outside a group.
     */
    public CommandGroupCommand getGroupCommand() {
        return this.groupCommand;
    }

    protected void setGroupCommand(CommandGroupCommand groupCommand) {
        this.groupCommand = groupCommand;
    }

    /**
     * Gives the command back as the command line the server's parser accepts. With hidePasswords,
     * password values are replaced by "***" (for listings and logs).
     */
    public abstract String writeToString(boolean hidePasswords);

    @Override
    public String toString() {
        return writeToString(true);
    }
}
