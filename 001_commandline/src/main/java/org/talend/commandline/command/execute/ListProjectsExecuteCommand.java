/*
 * Prints the repository's projects, optionally with their branches. setValues records whether
 * showBranch is present. execute requires initialization but, unlike export, not a login, and it
 * prints the TextContentFormatter output to the print writer.
 */
package org.talend.commandline.command.execute;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.extension.ListProjectsCommand;
import org.talend.commandline.util.TextContentFormatter;

public class ListProjectsExecuteCommand extends AbstractExecuteCommand {

    @Override
    public ListProjectsCommand getServerCommand() {
        return (ListProjectsCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();
        
        if (commandLine == null || option == null) {
            return;
        }
        
        // Only the flag's presence matters, and its return value is not used.
        hasOptionValue(commandLine, "showBranch");
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        
        checkInitialized();
        
        ListProjectsCommand serverCommand = getServerCommand();

        // listProject returns the formatter, which lets print be chained onto it.
        new TextContentFormatter()
        .listProject(serverCommand.isShowBranch())
        .print(getPrintWriter());
        
        return null;
    }

}
