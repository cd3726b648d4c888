// Stand-in for the job server library's org.talend.remote.jobserver.commons.IJobsManager (client-side registry of job runs).
package org.talend.remote.jobserver.commons;

/**
 * Keeps the runs started on job servers.
 */
public interface IJobsManager {

    /**
     * @return the run of that id, or null when it is not known
     */
    IJobExecution getJobExecution(String idJobExecution);
}
