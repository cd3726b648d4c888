// Stand-in for the host studio's org.talend.repository.remoteprovider.client.ClientFactory (connection to the administration server).
package org.talend.repository.remoteprovider.client;

import java.net.ConnectException;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.User;

/**
 * Gives clients of the administration server. This installation has no administration server: every request of a
 * client fails with a {@link ConnectException} naming the server's URL.
 */
public class ClientFactory {

    private static final ClientFactory INSTANCE = new ClientFactory();

    public static ClientFactory getInstance() {
        return INSTANCE;
    }

    public IClient getClient(final String adminUrl) {
        return new IClient() {

            @Override
            public List<EObject> listExecutionServers(User user, String password) throws Exception {
                throw unreachable(adminUrl);
            }

            @Override
            public ExecutionServer findBestExecutionServer(User user, String password,
                    ExecutionVirtualServer virtualServer) throws Exception {
                throw unreachable(adminUrl);
            }

            @Override
            public void createTask(User user, String password, String taskName, boolean active, String description,
                    String branch, String jobName, String jobVersion, String jobContext, boolean applyContextToChildren,
                    boolean regenerateJobOnChange, String executionServer, boolean execStatistics,
                    String onUnavailableJobServer, boolean addStatisticsCode, String onUnknownStateJob) throws Exception {
                throw unreachable(adminUrl);
            }
        };
    }

    private static ConnectException unreachable(String adminUrl) {
        return new ConnectException("Cannot connect to the administration server " + adminUrl //$NON-NLS-1$
                + ": no administration server is available to this installation"); //$NON-NLS-1$
    }
}
