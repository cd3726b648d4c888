package org.talend.commandline.client.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of commands run in list order; when one fails the following members fail too. The
 * server queues the members first, then the group, so member ids come just before the group id.
 */
public class CommandGroupCommand extends JavaServerCommand implements IExtensionCommand {

    private final List<JavaServerCommand> commands = new ArrayList<JavaServerCommand>();

    private String originInfors;

    /**
     * @param originInfors who started the group (the ORIGIN option of startGroup), may be null
     */
    public CommandGroupCommand(String originInfors) {
        this.originInfors = originInfors;
    }

    public CommandGroupCommand(List<JavaServerCommand> commands) {
        for (JavaServerCommand command : commands) {
            addCommand(command);
        }
    }

    public List<JavaServerCommand> getCommands() {
        return this.commands;
    }

    public void addCommand(JavaServerCommand command) {
        commands.add(command);
        command.setGroupCommand(this);
    }

    public String getOriginInfors() {
        return this.originInfors;
    }

    /**
     * One line: startGroup, each member, then executeGroup, separated by ';'.
     */
    @Override
    public String writeToString(boolean hidePasswords) {
        StringBuilder text = new StringBuilder();
        text.append(new CommandLineWriter(CommandLineNames.START_GROUP, hidePasswords).option(
                CommandLineNames.START_GROUP_ORIGIN, originInfors));
        for (JavaServerCommand command : commands) {
            text.append(';').append(command.writeToString(hidePasswords));
        }
        text.append(';').append(CommandLineNames.EXECUTE_GROUP);
        return text.toString();
    }
}
