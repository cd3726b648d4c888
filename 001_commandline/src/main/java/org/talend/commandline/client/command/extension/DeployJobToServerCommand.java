/*
 * Describes the deployment of one job to a named execution server. All its values are final fields
 * fixed in the constructor. writeToString renders them as a command line: the job name comes first
 * as an argument, followed by options and flags. The password goes through password() so it can be
 * hidden. A negative port becomes null before it reaches the writer.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.command.CommandLineNames;
import org.talend.commandline.client.command.CommandLineWriter;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.JavaServerCommand;

/**
 * Deploys a job on a job server without running it. Ports are -1 when not given.
 */
public class DeployJobToServerCommand extends JavaServerCommand implements IExtensionCommand {

    private final String jobName;

    private final String executionServerName;

    private final String jobVersion;

    private final String jobContextName;

    private final String userName;

    private final String passwd;

    private final String log4jLevel;

    private final boolean applyContextToChildren;

    private final boolean useSSL;

    /**
     * A negative value means the port was not given.
     */
    private final int statisticsPort;

    private final int tracePort;

    /**
     * Stores the values without checks. Ports are kept as given, including negatives, and are
     * converted only when the command is written.
     */
    public DeployJobToServerCommand(String jobName, String executionServerName, String jobVersion, String jobContextName,
            String userName, String passwd, String log4jLevel, boolean applyContextToChildren, boolean useSSL,
            int statisticsPort, int tracePort) {
        this.jobName = jobName;
        this.executionServerName = executionServerName;
        this.jobVersion = jobVersion;
        this.jobContextName = jobContextName;
        this.userName = userName;
        this.passwd = passwd;
        this.log4jLevel = log4jLevel;
        this.applyContextToChildren = applyContextToChildren;
        this.useSSL = useSSL;
        this.statisticsPort = statisticsPort;
        this.tracePort = tracePort;
    }

    public String getJobName() {
        return this.jobName;
    }

    public String getExecutionServerName() {
        return this.executionServerName;
    }

    public String getJobVersion() {
        return this.jobVersion;
    }

    public String getJobContextName() {
        return this.jobContextName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public String getLog4jLevel() {
        return this.log4jLevel;
    }

    public boolean isApplyContextToChildren() {
        return this.applyContextToChildren;
    }

    public boolean useSSL() {
        return this.useSSL;
    }

    public int getStatisticsPort() {
        return this.statisticsPort;
    }

    public int getTracePort() {
        return this.tracePort;
    }

    /**
     * Each port is passed as null when it is negative and as a boxed Integer otherwise. For
     * example, with statisticsPort -1 and tracePort 8888, the writer receives null for the
     * statistics port and 8888 for the trace port. Only passwd goes through password(); the user
     * name is a plain option.
     */
    @Override
    public String writeToString(boolean hidePasswords) {
        return new CommandLineWriter(CommandLineNames.DEPLOY_JOB_TO_SERVER, hidePasswords).argument(jobName)
                .option(CommandLineNames.EXT_EXECUTION_SERVER, executionServerName)
                .option(CommandLineNames.EXT_VERSION, jobVersion).option(CommandLineNames.EXT_CONTEXT_NAME, jobContextName)
                .option(CommandLineNames.EXT_LOG4J_LEVEL, log4jLevel)
                .flag(CommandLineNames.EXT_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren)
                .flag(CommandLineNames.EXT_USE_SSL, useSSL).option(CommandLineNames.EXT_USERNAME, userName)
                .password(CommandLineNames.EXT_PASSWORD, passwd)
                .option(CommandLineNames.EXT_STAT_PORT, statisticsPort < 0 ? null : statisticsPort)
                .option(CommandLineNames.EXT_TRACE_PORT, tracePort < 0 ? null : tracePort).toString();
    }
}
