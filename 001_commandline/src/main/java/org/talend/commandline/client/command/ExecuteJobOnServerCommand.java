/*
 * Holds what is needed to deploy one job to a named execution server and run it there, including
 * ports, SSL and credentials. writeToString turns these into a command line using the EXT_ option
 * names, not the job options ExecuteJobCommand uses. The class is marked IExtensionCommand. Every
 * field is set once in the constructor.
 */
package org.talend.commandline.client.command;

import java.util.List;

/**
 * Deploys a job on a job server and runs it there. Ports are -1 when not given.
 */
public class ExecuteJobOnServerCommand extends JavaServerCommand implements IExtensionCommand {

    private final String jobName;

    private final String executionServerName;

    private final String jobContext;

    private final String jobVersion;

    private final List<String> jobContextParam;

    private final String jobResultDestDir;

    private final Integer timeout;

    private final String log4jLevel;

    private final boolean applyContextToChildren;

    /**
     * Negative means not given. Any negative value, not only -1, leaves the option out of the
     * written line.
     */
    private final int statisticsPort;

    /**
     * Follows the same rule as the statistics port: a negative value is dropped, while 0 or more
     * is written.
     */
    private final int tracePort;

    private final boolean useSSL;

    private final String userName;

    /**
     * Held as given. Only the written command line can mask it, through
     * CommandLineWriter.password.
     */
    private final String passwd;

    private final String runAsUser;

    public ExecuteJobOnServerCommand(String jobName, String executionServerName, String jobContext, String jobVersion,
            List<String> jobContextParam, String jobResultDestDir, Integer timeout, String log4jLevel,
            boolean applyContextToChildren, int statisticsPort, int tracePort, boolean useSSL, String userName,
            String passwd, String runAsUser) {
        this.jobName = jobName;
        this.executionServerName = executionServerName;
        this.jobContext = jobContext;
        this.jobVersion = jobVersion;
        this.jobContextParam = jobContextParam;
        this.jobResultDestDir = jobResultDestDir;
        this.timeout = timeout;
        this.log4jLevel = log4jLevel;
        this.applyContextToChildren = applyContextToChildren;
        this.statisticsPort = statisticsPort;
        this.tracePort = tracePort;
        this.useSSL = useSSL;
        this.userName = userName;
        this.passwd = passwd;
        this.runAsUser = runAsUser;
    }

    public String getJobName() {
        return this.jobName;
    }

    public String getExecutionServerName() {
        return this.executionServerName;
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

    public String getLog4jLevel() {
        return this.log4jLevel;
    }

    public boolean isApplyContextToChildren() {
        return this.applyContextToChildren;
    }

    public int getStatisticsPort() {
        return this.statisticsPort;
    }

    public int getTracePort() {
        return this.tracePort;
    }

    public boolean useSSL() {
        return this.useSSL;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public String getRunAsUser() {
        return this.runAsUser;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // Negative ports are mapped to null so option() skips them. For example, statisticsPort
        // 3334 writes the option and then 3334, while -1 writes nothing. With hidePasswords a
        // non-empty password is written as ***; a null or empty one is left out as with any
        // option. Both flags appear only when true.
        return new CommandLineWriter(CommandLineNames.EXECUTE_JOB_ON_SERVER, hidePasswords).argument(jobName)
                .option(CommandLineNames.EXT_EXECUTION_SERVER, executionServerName)
                .option(CommandLineNames.EXT_CONTEXT_NAME, jobContext).option(CommandLineNames.EXT_VERSION, jobVersion)
                .options(CommandLineNames.EXT_KEY_VALUE, jobContextParam)
                .option(CommandLineNames.EXT_RESULT_DEST_DIR, jobResultDestDir)
                .option(CommandLineNames.EXT_TIMEOUT, timeout).option(CommandLineNames.EXT_LOG4J_LEVEL, log4jLevel)
                .flag(CommandLineNames.EXT_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren)
                .option(CommandLineNames.EXT_STATISTICS_PORT, statisticsPort < 0 ? null : statisticsPort)
                .option(CommandLineNames.EXT_TRACE_PORT, tracePort < 0 ? null : tracePort)
                .flag(CommandLineNames.EXT_USE_SSL, useSSL).option(CommandLineNames.EXT_USERNAME, userName)
                .password(CommandLineNames.EXT_PASSWORD, passwd).option(CommandLineNames.EXT_RUNAS, runAsUser).toString();
    }
}
