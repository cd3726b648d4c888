package org.talend.commandline.client.model;

import java.io.Serializable;

import org.talend.commandline.client.command.CommandStatus;

/**
 * One command as listed to Java-protocol clients: ids, type, command line and status.
 */
public class CommandLineCommandBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;

    /** Id of the group the command belongs to, -1 for none. */
    private final int groupCommandId;

    private final String commandType;

    private final String commandText;

    private String groupOriginInfors;

    private CommandStatus status;

    public CommandLineCommandBean(int id, int groupCommandId, String commandType, String commandText) {
        this.id = id;
        this.groupCommandId = groupCommandId;
        this.commandType = commandType;
        this.commandText = commandText;
    }

    public void setGroupOriginInfors(String groupOriginInfors) {
        this.groupOriginInfors = groupOriginInfors;
    }

    public void setStatus(CommandStatus status) {
        this.status = status;
    }
}
