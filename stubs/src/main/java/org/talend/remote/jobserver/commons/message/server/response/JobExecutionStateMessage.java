// Stand-in for the job server library's org.talend.remote.jobserver.commons.message.server.response.JobExecutionStateMessage (state of a job run).
package org.talend.remote.jobserver.commons.message.server.response;

/**
 * A job server's answer about a run: still running, stopped with an error, and the exit code once known.
 */
public class JobExecutionStateMessage {

    private final boolean running;

    private final boolean stoppedWithError;

    private final Integer exitCode;

    public JobExecutionStateMessage(boolean running, boolean stoppedWithError, Integer exitCode) {
        this.running = running;
        this.stoppedWithError = stoppedWithError;
        this.exitCode = exitCode;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStoppedWithError() {
        return stoppedWithError;
    }

    public Integer getExitCode() {
        return exitCode;
    }
}
