package org.talend.commandline.client.command.extension;

import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.option.Command;
import org.apache.commons.cli2.option.ParentImpl;
import org.talend.commandline.cli.CommandLineRegister;

/**
 * Names of a contributed command and of its options, as the command registry knows them for the
 * command id. Without the registry (or the id), the class name stands for the command and every
 * value is written as an argument.
 */
final class ServerCommandNames {

    private final int id;

    private final Command command;

    private ServerCommandNames(int id, Command command) {
        this.id = id;
        this.command = command;
    }

    static ServerCommandNames get(int id) {
        Command command = null;
        try {
            command = CommandLineRegister.getInstance().findCommand(id);
        } catch (RuntimeException e) {
            // no registry here
        }
        return new ServerCommandNames(id, command);
    }

    String getCommandName(Class<?> type) {
        return command == null ? type.getSimpleName() : command.getPreferredName();
    }

    /**
     * Null when the key is no option of the command (then it is the command's own argument).
     */
    String getOptionName(String key) {
        Option option = findOption(key);
        return option == null ? null : option.getPreferredName();
    }

    /**
     * True for an option that takes no value.
     */
    boolean isFlag(String key) {
        Option option = findOption(key);
        return option instanceof ParentImpl && ((ParentImpl) option).getArgument() == null;
    }

    private Option findOption(String key) {
        return command == null ? null : CommandLineRegister.getInstance().findOption(id, key);
    }
}
