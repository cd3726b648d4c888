/*
 * Holds a path and a clear switch, both fixed at construction, and turns them into command-line
 * text. writeToString names the command, adds the path as an option that takes a value and the
 * clear switch as a flag, and passes hidePasswords on to the writer.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.command.CommandLineNames;
import org.talend.commandline.client.command.CommandLineWriter;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.JavaServerCommand;

/**
 * Sets (path) or clears (clear) the user components folder.
 */
public class SetUserComponentPathCommand extends JavaServerCommand implements IExtensionCommand {

    private final String pathArg;

    private final boolean clearPathArg;

    public SetUserComponentPathCommand(String pathArg, boolean clearPathArg) {
        this.pathArg = pathArg;
        this.clearPathArg = clearPathArg;
    }

    public String getPathArg() {
        return this.pathArg;
    }

    public boolean isClearPathArg() {
        return this.clearPathArg;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // The calls are chained path first, then clear. What appears for a null path or a false
        // switch is decided by CommandLineWriter.
        return new CommandLineWriter(CommandLineNames.SET_USER_COMPONENT_PATH, hidePasswords)
                .option(CommandLineNames.EXT_PATH, pathArg).flag(CommandLineNames.EXT_CLEAR, clearPathArg).toString();
    }
}
