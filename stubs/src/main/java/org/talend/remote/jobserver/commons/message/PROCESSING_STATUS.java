// Stand-in for the job server library's org.talend.remote.jobserver.commons.message.PROCESSING_STATUS (state of a job server action).
package org.talend.remote.jobserver.commons.message;

/**
 * State of an action asked of a job server.
 */
public enum PROCESSING_STATUS {
    RUNNING,
    FAILED
}
