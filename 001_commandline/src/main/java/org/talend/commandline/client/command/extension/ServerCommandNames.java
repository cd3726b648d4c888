package org.talend.commandline.client.command.extension;

import java.lang.reflect.Method;

import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.option.Command;
import org.apache.commons.cli2.option.ParentImpl;

/**
 * Names of a contributed command and of its options, as the server's command registry
 * (org.talend.commandline.cli.CommandLineRegister) knows them for the command id. The client
 * library does not need the server classes: without the registry, the class name stands for the
 * command and every value is written as an argument.
 */
final class ServerCommandNames {

    private static final String REGISTER_CLASS = "org.talend.commandline.cli.CommandLineRegister"; //$NON-NLS-1$

    private final int id;

    private final Object register;

    private final Command command;

    private ServerCommandNames(int id, Object register, Command command) {
        this.id = id;
        this.register = register;
        this.command = command;
    }

    static ServerCommandNames get(int id) {
        Object register = null;
        Command command = null;
        try {
            register = Class.forName(REGISTER_CLASS).getMethod("getInstance").invoke(null); //$NON-NLS-1$
            command = (Command) register.getClass().getMethod("findCommand", int.class).invoke(register, id); //$NON-NLS-1$
        } catch (Exception e) {
            // no registry here
        } catch (LinkageError e) {
            // no registry here
        }
        return new ServerCommandNames(id, register, command);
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
        if (command == null) {
            return null;
        }
        try {
            Method findOption = register.getClass().getMethod("findOption", int.class, String.class); //$NON-NLS-1$
            return (Option) findOption.invoke(register, id, key);
        } catch (Exception e) {
            return null;
        }
    }
}
