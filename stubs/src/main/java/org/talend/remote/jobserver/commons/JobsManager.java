// Stand-in for the job server library's org.talend.remote.jobserver.commons.JobsManager (client-side registry of job runs).
package org.talend.remote.jobserver.commons;

/**
 * Keeps the runs started on job servers. This installation has no job server, so no run is ever started.
 */
public class JobsManager implements IJobsManager {

    @Override
    public IJobExecution getJobExecution(String idJobExecution) {
        return null;
    }
}
