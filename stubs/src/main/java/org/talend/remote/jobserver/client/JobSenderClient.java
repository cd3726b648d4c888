// Stand-in for the job server library's org.talend.remote.jobserver.client.JobSenderClient (sends a job archive to a job server).
package org.talend.remote.jobserver.client;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;

/**
 * Sends a job archive to the file-transfer port of a job server. This installation has no job server: connecting
 * fails with a {@link ConnectException} naming the server, and a send without connection fails.
 */
public class JobSenderClient {

    private final InetAddress host;

    private final int port;

    private final File archive;

    private boolean useSSL;

    private String idJob;

    private Exception sendingException;

    public JobSenderClient(InetAddress host, int fileTransferPort, File archive) {
        this.host = host;
        this.port = fileTransferPort;
        this.archive = archive;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void connect(boolean wait) throws ConnectException {
        throw new ConnectException("Cannot connect to the job server " + host + ":" + port //$NON-NLS-1$ //$NON-NLS-2$
                + (useSSL ? " (SSL)" : "") + " to send " + archive //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ": no job server is available to this installation"); //$NON-NLS-1$
    }

    public void sendJob(String uuid, String idJob, String projectName, String jobName, String checksum) {
        this.idJob = idJob;
        this.sendingException = new ConnectException("Not connected to the job server " + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isFileTransferEnded() {
        return false;
    }

    public boolean isSendingFileFailed() {
        return sendingException != null;
    }

    public Exception getThrowedFileSendingException() {
        return sendingException;
    }

    public String getIdJob() {
        return idJob;
    }

    public void close() {
        // no connection is ever open
    }
}
