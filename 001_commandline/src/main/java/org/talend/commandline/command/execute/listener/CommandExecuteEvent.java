/*
 * Carries the context of one command execution to the listeners. Each constructor first takes the
 * console writer and mode from the listener manager singleton. The other two constructors then
 * fill in either the mode, id and name, or the command object, and set the inner flag, which
 * defaults to true.
 */
package org.talend.commandline.command.execute.listener;

import java.io.PrintWriter;

import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.mode.Mode;

public class CommandExecuteEvent {

    /**
     * The writer is captured once, so later changes to the manager's writer do not reach an
     * existing event.
     */
    public final PrintWriter consoleWriter;

    public Mode mode;

    public int commandId;

    public String commandName;

    public JavaServerCommand command;

    public boolean inner = true;

    public CommandExecuteEvent() {
        consoleWriter = CommandExecuteListenerManager.getInstance().getPrintWriter();
        mode = CommandExecuteListenerManager.getInstance().getMode();
    }

    public CommandExecuteEvent(Mode mode, int commandId, String commandName, boolean inner) {
        this();
        // This replaces the mode just copied from the manager.
        this.mode = mode;
        this.commandId = commandId;
        this.inner = inner;
        this.commandName = commandName;
    }

    public CommandExecuteEvent(JavaServerCommand command, boolean inner) {
        this();
        this.command = command;
        this.inner = inner;
    }

}
