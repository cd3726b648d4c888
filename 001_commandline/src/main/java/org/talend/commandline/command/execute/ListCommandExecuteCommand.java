/*
 * Lists the commands known to the command server, filtered by the ALL, QUEUE and RUN flags.
 * setValues records which of those flags appear on the command line, and execute validates the
 * mode. It then passes the three booleans from the server command to CommandsHelper, which writes
 * the listing to the print writer.
 */
package org.talend.commandline.command.execute;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.extension.ListCommandCommand;
import org.talend.commandline.mode.Mode;
import org.talend.commandline.util.CommandsHelper;

public class ListCommandExecuteCommand extends AbstractExecuteCommand {

    public ListCommandExecuteCommand() {
        // Output during execution is switched on for every instance.
        setPrintWhenExecute(true);
    }

    @Override
    public ListCommandCommand getServerCommand() {
        return (ListCommandCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();
        
        if (commandLine == null || option == null) {
            return;
        }

        // These calls are made for their effect on the server command, and their return values are
        // not used.
        this.hasOptionValue(commandLine, "ALL");
        this.hasOptionValue(commandLine, "QUEUE");
        this.hasOptionValue(commandLine, "RUN");
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();

        Mode m = Mode.index(getMode());
        // Only a non-null mode string that fails to resolve is rejected.
        if (getMode() != null && m == null) {
            throw new IllegalArgumentException("the mode is not valid"); //$NON-NLS-1$
        }

        ListCommandCommand serverCommand = getServerCommand();
        CommandsHelper helper = new CommandsHelper(m, getPrintWriter());
        helper.listCommand(serverCommand.isListAllCommand(), serverCommand.isListQueueCommand(), serverCommand
                .isListRunningCommand());
        return null;
    }

}
