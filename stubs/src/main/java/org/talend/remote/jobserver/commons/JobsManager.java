// Stand-in for the job server library's org.talend.remote.jobserver.commons.JobsManager (client-side registry of job runs).
package org.talend.remote.jobserver.commons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the runs started on job servers by their id.
 */
public class JobsManager implements IJobsManager {

    private final Map<String, IJobExecution> executions = new ConcurrentHashMap<String, IJobExecution>();

    public void addJobExecution(IJobExecution execution) {
        executions.put(execution.getIdJobExecution(), execution);
    }

    @Override
    public IJobExecution getJobExecution(String idJobExecution) {
        return executions.get(idJobExecution);
    }
}
