// Stand-in for the job server library's org.talend.remote.jobserver.commons.message.RemoteActionStatus (answer about a job server action).
package org.talend.remote.jobserver.commons.message;

/**
 * State of an action asked of a job server, with the server's message.
 */
public class RemoteActionStatus {

    private final PROCESSING_STATUS status;

    private final String message;

    public RemoteActionStatus(PROCESSING_STATUS status) {
        this(status, null);
    }

    public RemoteActionStatus(PROCESSING_STATUS status, String message) {
        this.status = status;
        this.message = message;
    }

    public PROCESSING_STATUS getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
