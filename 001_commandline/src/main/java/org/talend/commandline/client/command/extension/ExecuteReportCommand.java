/*
 * Describes a report run as three final values: report names, report files and the name of a
 * context. The getters hand them to the executing side, and writeToString renders them. doSwitch
 * routes it to caseExecuteReportCommand.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.command.CommandLineNames;
import org.talend.commandline.client.command.CommandLineWriter;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.JavaServerCommand;

/**
 * Runs reports given by name and/or file, in a context.
 */
public class ExecuteReportCommand extends JavaServerCommand implements IExtensionCommand {

    private final String reportNames;

    private final String reportFiles;

    private final String reportContextName;

    /**
     * Stores the values without checks, so names or files may be null when only the other is used.
     */
    public ExecuteReportCommand(String reportNames, String reportFiles, String reportContextName) {
        this.reportNames = reportNames;
        this.reportFiles = reportFiles;
        this.reportContextName = reportContextName;
    }

    public String getReportNames() {
        return this.reportNames;
    }

    public String getReportFiles() {
        return this.reportFiles;
    }

    public String getReportContextName() {
        return this.reportContextName;
    }

    /**
     * Each of the three values is written as a named option, in the order names, path, context. No
     * value here is treated as a password.
     */
    @Override
    public String writeToString(boolean hidePasswords) {
        return new CommandLineWriter(CommandLineNames.EXECUTE_REPORT, hidePasswords)
                .option(CommandLineNames.EXT_NAME, reportNames).option(CommandLineNames.EXT_PATH, reportFiles)
                .option(CommandLineNames.EXT_CONTEXT_NAME, reportContextName).toString();
    }
}
