// Stand-in for the host studio's org.talend.repository.remoteprovider.client.IClient (client of the administration server).
package org.talend.repository.remoteprovider.client;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.User;

/**
 * Requests to the administration server.
 */
public interface IClient {

    /**
     * @return the execution servers and virtual servers known to the administration server
     */
    List<EObject> listExecutionServers(User user, String password) throws Exception;

    /**
     * @return the member of the virtual server that should run the next job
     */
    ExecutionServer findBestExecutionServer(User user, String password, ExecutionVirtualServer virtualServer)
            throws Exception;

    /**
     * Creates a scheduled task of the job on the administration server.
     */
    void createTask(User user, String password, String taskName, boolean active, String description, String branch,
            String jobName, String jobVersion, String jobContext, boolean applyContextToChildren,
            boolean regenerateJobOnChange, String executionServer, boolean execStatistics, String onUnavailableJobServer,
            boolean addStatisticsCode, String onUnknownStateJob) throws Exception;
}
