// Stand-in for the job server library's org.talend.remote.jobserver.commons.message.server.response.JobStartedMessage (answer to a start request).
package org.talend.remote.jobserver.commons.message.server.response;

/**
 * A job server's answer to a start request: the id of the new run.
 */
public class JobStartedMessage {

    private final String idJobExecution;

    public JobStartedMessage(String idJobExecution) {
        this.idJobExecution = idJobExecution;
    }

    public String getIdJobExecution() {
        return idJobExecution;
    }
}
