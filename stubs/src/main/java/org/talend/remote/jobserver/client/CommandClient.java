// Stand-in for the job server library's org.talend.remote.jobserver.client.CommandClient (command channel to a job server).
package org.talend.remote.jobserver.client;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Map;

import javax.net.SocketFactory;

import org.talend.remote.jobserver.commons.IJobExecution;
import org.talend.remote.jobserver.commons.IJobsManager;
import org.talend.remote.jobserver.commons.message.RemoteActionStatus;
import org.talend.remote.jobserver.commons.message.server.response.JobExecutionStateMessage;

/**
 * Sends commands (deploy, start, state, output) to a job server. This installation has no job server: every request
 * fails with a {@link ConnectException} naming the server.
 */
public class CommandClient {

    private final InetAddress host;

    private final int port;

    private final String user;

    private final String password;

    private boolean useSSL;

    public CommandClient(InetAddress host, int port, SocketFactory socketFactory, IJobsManager jobsManager, String user,
            String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Object requestStartJob(String idRemoteJob, String contextName, Map<String, String> jobParams,
            Map<String, String> contextParams, String user, String password, String jobServerId, String projectId)
            throws Exception {
        throw unreachable();
    }

    public JobExecutionStateMessage requestJobExecutionState(IJobExecution execution, String user, String password,
            String jobServerId, String projectId) throws Exception {
        throw unreachable();
    }

    public JobExecutionStateMessage requestJobExecutionStateMessage(IJobExecution execution, String user,
            String password, String jobServerId, String projectId) throws Exception {
        throw unreachable();
    }

    public String requestStdOutputJob(IJobExecution execution, String user, String password, String jobServerId,
            String projectId) throws Exception {
        throw unreachable();
    }

    public void requestDeployJob(String idRemoteJob, String user, String password, String jobServerId, String projectId)
            throws Exception {
        throw unreachable();
    }

    public RemoteActionStatus requestJobIsDeployed(String idRemoteJob, String user, String password, String jobServerId,
            String projectId) throws Exception {
        throw unreachable();
    }

    public void close() {
        // no connection is ever open
    }

    private ConnectException unreachable() {
        return new ConnectException("Cannot connect to the job server " + host + ":" + port //$NON-NLS-1$ //$NON-NLS-2$
                + (useSSL ? " (SSL)" : "") + ": no job server is available to this installation"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
