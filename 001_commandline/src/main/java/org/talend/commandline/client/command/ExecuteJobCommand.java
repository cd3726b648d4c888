/*
 * Carries the settings for one job run and writes them as a command line. The job name comes first
 * as a bare argument, followed by the options in a fixed order, each written only when set.
 */
package org.talend.commandline.client.command;

import java.util.List;

/**
 * Runs one job on this machine.
 */
public class ExecuteJobCommand extends JavaServerCommand {

    private final String interpreter;

    /**
     * Written as a positional argument, not an option. When it is null the argument is left out
     * and the options follow the command name directly.
     */
    private final String jobName;

    private final String jobContext;

    private final String jobVersion;

    private final List<String> jobContextParam;

    private final String jobResultDestDir;

    /**
     * Boxed so that null means no timeout option on the line; any non-null number, 0 included, is
     * written.
     */
    private final Integer timeout;

    private final boolean applyContextToChildren;

    public ExecuteJobCommand(String interpreter, String jobName, String jobContext, String jobVersion,
            List<String> jobContextParam, String jobResultDestDir, Integer timeout, boolean applyContextToChildren) {
        this.interpreter = interpreter;
        this.jobName = jobName;
        this.jobContext = jobContext;
        this.jobVersion = jobVersion;
        this.jobContextParam = jobContextParam;
        this.jobResultDestDir = jobResultDestDir;
        this.timeout = timeout;
        this.applyContextToChildren = applyContextToChildren;
    }

    public String getInterpreter() {
        return this.interpreter;
    }

    public String getJobName() {
        return this.jobName;
    }

    public String getJobContext() {
        return this.jobContext;
    }

    public String getJobVersion() {
        return this.jobVersion;
    }

    public List<String> getJobContextParam() {
        return this.jobContextParam;
    }

    public String getJobResultDestDir() {
        return this.jobResultDestDir;
    }

    public Integer getTimeout() {
        return this.timeout;
    }

    public boolean isApplyContextToChildren() {
        return this.applyContextToChildren;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // For jobName "my job" and jobContext Default, the line is the command name, then "my job"
        // quoted because of the space, then the context option followed by Default. Unset values
        // and a false flag add nothing.
        return new CommandLineWriter(CommandLineNames.EXECUTE_JOB, hidePasswords).argument(jobName)
                .option(CommandLineNames.INTERPRETER, interpreter).option(CommandLineNames.JOB_CONTEXT, jobContext)
                .option(CommandLineNames.JOB_VERSION, jobVersion)
                .options(CommandLineNames.JOB_CONTEXT_PARAM, jobContextParam)
                .option(CommandLineNames.JOB_RESULT_DEST_DIR, jobResultDestDir)
                .option(CommandLineNames.JOB_TIMEOUT, timeout)
                .flag(CommandLineNames.JOB_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren).toString();
    }
}
