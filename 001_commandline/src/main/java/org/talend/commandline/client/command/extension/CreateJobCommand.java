/*
 * Describes the creation of a job from a script file. Unlike the option-map commands, it holds
 * three final fields fixed in the constructor. doSwitch routes it to caseCreateJobCommand.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.command.CommandLineNames;
import org.talend.commandline.client.command.CommandLineWriter;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.JavaServerCommand;

/**
 * Creates a job from a job script file.
 */
public class CreateJobCommand extends JavaServerCommand implements IExtensionCommand {

    private final String jobName;

    private final String scriptFile;

    private final boolean overWrite;

    public CreateJobCommand(String jobName, String scriptFile, boolean overWrite) {
        this.jobName = jobName;
        this.scriptFile = scriptFile;
        this.overWrite = overWrite;
    }

    public String getJobName() {
        return this.jobName;
    }

    public String getScriptFile() {
        return this.scriptFile;
    }

    public boolean getOverWrite() {
        return this.overWrite;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // The job name is written as a positional argument rather than as a named option, followed
        // by the script file option and the overwrite flag.
        return new CommandLineWriter(CommandLineNames.CREATE_JOB, hidePasswords).argument(jobName)
                .option(CommandLineNames.EXT_SCRIPT_FILE, scriptFile).flag(CommandLineNames.EXT_OVER_WRITE, overWrite)
                .toString();
    }
}
