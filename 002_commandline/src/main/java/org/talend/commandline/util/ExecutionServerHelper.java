/*
 * Finds an execution server through the remote administrator and deploys or runs a job archive on
 * it. findExecutionServer() must be called before deploy() or deployAndRun(), because both read
 * the executionServer field it sets. A run uploads the archive at getTempFile() to the server's
 * file-transfer port, asks the command port to deploy it and polls until deployment ends. When
 * running is requested, it then starts the job, polls until it stops, and collects its output and
 * exit code. The administrator client and server list are fetched lazily on first use and then
 * reused for the helper's lifetime.
 */
package org.talend.commandline.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commandline.client.command.CommandStatus.ExecutionCommandStatus;
import org.talend.commandline.client.command.CommandStatus.ProcessInfo;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.runprocess.ProcessorException;
import org.talend.remote.jobserver.client.CommandClient;
import org.talend.remote.jobserver.client.JobSenderClient;
import org.talend.remote.jobserver.commons.IJobExecution;
import org.talend.remote.jobserver.commons.IJobsManager;
import org.talend.remote.jobserver.commons.JobsManager;
import org.talend.remote.jobserver.commons.message.PROCESSING_STATUS;
import org.talend.remote.jobserver.commons.message.RemoteActionStatus;
import org.talend.remote.jobserver.commons.message.server.response.JobExecutionStateMessage;
import org.talend.remote.jobserver.commons.message.server.response.JobStartedMessage;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.utils.IdGenerator;
import org.talend.utils.io.FilesUtils;

public class ExecutionServerHelper implements IExecutionServerHelper {

    /**
     * Created once from the administrator URL on first use and reused afterwards.
     */
    private IClient administratorClient;

    /**
     * Holds both physical and virtual servers; it is fetched once and not refreshed, so servers
     * added later are not seen by this helper.
     */
    private List<EObject> list;

    /**
     * Path of the job archive; sendJob uploads this file together with its Adler-32 checksum.
     */
    private File tempFile;

    /**
     * Set by findExecutionServer(); the deploy, run and server-id methods all read it.
     */
    private ExecutionServer executionServer;

    /**
     * Copied onto every command and file-transfer client this helper creates.
     */
    private boolean useSSL;

    public boolean useSSL() {
        return this.useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    private RepositoryContext getRepositoryContext() {
        return (RepositoryContext) CorePlugin.getContext().getProperty("repositoryContext");
    }

    private String getAdminUrl() {
        return getRepositoryContext().getFields().get("url");
    }

    private void checkRemoteConnection() {
        // Only remote projects have an administrator URL in the repository context fields.
        if (this.getAdminUrl() == null) {
            throw new IllegalStateException("This command is only supported on remote projects");
        }
    }

    /**
     * @throws Exception
     */
    private void initAdministratorClient() throws Exception {
        if (this.administratorClient == null) {
            this.administratorClient = ClientFactory.getInstance().getClient(this.getAdminUrl());
        }
    }

    /**
     * @throws Exception
     */
    private void initList() throws Exception {
        if (this.list == null) {
            // Authenticates with the user and clear password from the repository context.
            this.list = this.administratorClient.listExecutionServers(getRepositoryContext().getUser(),
                    this.getRepositoryContext().getClearPassword());
        }
    }

    public Collection<ExecutionServer> listExecutionServers() throws Exception {
        this.checkRemoteConnection();
        this.initAdministratorClient();
        this.initList();
        // Keeps only list entries whose EClass is ExecutionServer; the virtual-server variant
        // filters the same list by the other type.
        return EcoreUtil.getObjectsByType(this.list, PropertiesPackage.eINSTANCE.getExecutionServer());
    }

    public Collection<ExecutionVirtualServer> listExecutionVirtualServers() throws Exception {
        this.checkRemoteConnection();
        this.initAdministratorClient();
        this.initList();
        return EcoreUtil.getObjectsByType(this.list, PropertiesPackage.eINSTANCE.getExecutionVirtualServer());
    }

    @Override
    public void findExecutionServer(String executionServerName) throws Exception {
        this.checkRemoteConnection();
        this.initAdministratorClient();
        this.initList();

        // Counts case-insensitive label matches across both lists and requires exactly one: a
        // server "es1" and a virtual server "ES1" give a count of 2 and an exception.
        int found = 0;
        ExecutionServer foundExecutionServer = null;
        ExecutionVirtualServer foundExecutionVirtualServer = null;
        for (ExecutionServer tempExecutionServer : this.listExecutionServers()) {
            if (tempExecutionServer.getLabel().equalsIgnoreCase(executionServerName)) {
                foundExecutionServer = tempExecutionServer;
                found++;
            }
        }
        for (ExecutionVirtualServer tempExecutionVirtualServer : this.listExecutionVirtualServers()) {
            if (tempExecutionVirtualServer.getLabel().equalsIgnoreCase(executionServerName)) {
                foundExecutionVirtualServer = tempExecutionVirtualServer;
                found++;
            }
        }

        if (found < 1) {
            throw new Exception("Unable to find execution [virtual] server named " + executionServerName);
        }
        if (found > 1) {
            throw new Exception("Found " + found + " execution [virtual] servers named " + executionServerName);
        }
        if (foundExecutionServer != null) {
            this.executionServer = foundExecutionServer;
        } else if (foundExecutionVirtualServer != null) {
            // A virtual server is not used directly; the administrator resolves it to one concrete
            // server.
            this.executionServer = this.administratorClient.findBestExecutionServer(getRepositoryContext().getUser(),
                    getRepositoryContext().getClearPassword(), foundExecutionVirtualServer);
        } else {
            throw new IllegalStateException();
        }

    }

    @Override
    public Map<ProcessInfo, ExecutionCommandStatus> deployAndRun(String jobName, List<String> jobContextParam, String userName,
            String passwd, String runAsUser) throws Exception {
        return this.deployAndRun(jobName, jobContextParam, true, userName, passwd, runAsUser);
    }

    @Override
    public Map<ProcessInfo, ExecutionCommandStatus> deploy(String jobName, String userName, String passwd) throws Exception {
        // Deploys without context parameters or a run-as user and never starts the job.
        return this.deployAndRun(jobName, null, false, userName, passwd, null);
    }

    /**
     * @param loginName
     * @param password
     *
     * @throws Exception
     */
    private Map<ProcessInfo, ExecutionCommandStatus> deployAndRun(String jobName, List<String> jobContextParam,
            boolean runnable, String loginName, String password, String runAsUser) throws Exception {
        // The host name is resolved here; the command port and the file-transfer port are
        // separate.
        InetAddress host = InetAddress.getByName(this.executionServer.getHost());
        int port = this.executionServer.getPort();
        int fileTransfertPort = this.executionServer.getFileTransfertPort();

        String projectName = ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject().getTechnicalLabel();

        // Uploads the archive and gets back the id the server assigned to the job.
        String idRemoteJob = this.sendJob(projectName, jobName, host, fileTransfertPort);

        // One jobs manager is passed to both the deploy client and the run client, and run() looks
        // the started execution up in it.
        IJobsManager jobManager = new JobsManager();
        this.deploy(jobManager, host, port, idRemoteJob, loginName, password);

        Map<ProcessInfo, ExecutionCommandStatus> result = new HashMap<ProcessInfo, ExecutionCommandStatus>();
        if (runnable) {
            ExecutionCommandStatus executionCommandStatus = this.run(jobManager, host, port, idRemoteJob, jobContextParam,
                    loginName, password, runAsUser);
            result.put(new ProcessInfo(jobName), executionCommandStatus);
        } else {
            // In deploy-only mode the remote job id fills the output-text slot and the exit value
            // is 0.
            result.put(new ProcessInfo(jobName), new ExecutionCommandStatus(idRemoteJob, null, 0, 0l));
        }
        return result;
    }

    /**
     * @param jobManager
     * @param host
     * @param port
     * @param idRemoteJob
     * @param jobContextParam
     * @param password
     * @param loginName
     * @param runasuser
     *
     * @throws Exception
     */
    private ExecutionCommandStatus run(IJobsManager jobManager, InetAddress host, int port, String idRemoteJob,
            List<String> jobContextParam, String loginName, String password, String runasuser) throws Exception {
        // Each "key=value" entry is split at its first '=', so "a=b=c" gives key "a" and value
        // "b=c"; entries without '=' are dropped, and a repeated key keeps its last value.
        Map<String, String> contextParams = new HashMap<String, String>();
        if (jobContextParam != null) {
            for (String contextParam : jobContextParam) {
                int indexOf = contextParam.indexOf('=');
                if (indexOf > -1) {
                    contextParams.put(contextParam.substring(0, indexOf), contextParam.substring(indexOf + 1));
                }
            }
        }

        CommandClient commandClient = new CommandClient(host, port, null, jobManager, loginName, password);
        commandClient.setUseSSL(this.useSSL);
        Map<String, String> jobParams = null;
        // A run-as user is sent only when it is non-blank; otherwise no job parameters are passed.
        if (runasuser != null && !runasuser.trim().isEmpty()) {
            jobParams = new HashMap<String, String>();
            jobParams.put("runAsUser", runasuser);
        }
        JobExecutionStateMessage jesm;
        try {
            Object msg = commandClient.requestStartJob(idRemoteJob, null, jobParams, contextParams, loginName, password,
                    getJobServerId(), getProjectId());
            // The start reply is cast to JobStartedMessage, so any other reply type ends in
            // ClassCastException.
            String idRemoteJobExecution = ((JobStartedMessage) msg).getIdJobExecution();

            IJobExecution jobExecution = jobManager.getJobExecution(idRemoteJobExecution);

            // Polls every 100 ms with no time limit until the server no longer reports the
            // execution as running.
            while (commandClient
                    .requestJobExecutionState(jobExecution, commandClient.getUser(), commandClient.getPassword(),
                            getJobServerId(), this.getProjectId()).isRunning()) {
                Thread.sleep(100);
            }
            // The returned output is a line naming the server followed by the job's stdout; error
            // text stays null.
            StringBuffer buffer = new StringBuffer();
            buffer.append("Execution on server ");
            buffer.append(new TextContentFormatter().printExecutionServer(this.executionServer));
            buffer.append('\n');
            buffer.append(commandClient.requestStdOutputJob(jobExecution, commandClient.getUser(), commandClient.getPassword(),
                    getJobServerId(), getProjectId()));
            String stdOutputJob = buffer.toString();
            String stdErrorJob = null;
            int exitValue = 0;

            jesm = commandClient.requestJobExecutionStateMessage(jobExecution, commandClient.getUser(),
                    commandClient.getPassword(), getJobServerId(), this.getProjectId());
            // Exit value: the server's exit code when present, otherwise 1 if the execution
            // stopped with an error, otherwise 0.
            if (jesm.getExitCode() != null) {
                exitValue = jesm.getExitCode();
            } else if (commandClient.requestJobExecutionState(jobExecution, commandClient.getUser(),
                    commandClient.getPassword(), getJobServerId(), this.getProjectId()).isStoppedWithError()) {
                exitValue = 1;
            }

            return new ExecutionCommandStatus(stdOutputJob, stdErrorJob, exitValue, -1l);
        } finally {
            // Closed in finally so the connection is released even if any request throws.
            commandClient.close();
        }
    }

    /**
     * @param host
     * @param port
     * @param idRemoteJob
     * @param loginName
     * @param password
     *
     * @throws Exception
     */
    private void deploy(IJobsManager jobManager, InetAddress host, int port, String idRemoteJob, String loginName,
            String password) throws Exception {
        CommandClient commandClient = new CommandClient(host, port, null, jobManager, loginName, password);
        commandClient.setUseSSL(this.useSSL);
        try {
            commandClient.requestDeployJob(idRemoteJob, loginName, password, getJobServerId(), getProjectId());

            // Shared by the polling loop and the final check: up to three failed status requests
            // in total are treated as still RUNNING, and the fourth is rethrown.
            AtomicInteger attempt = new AtomicInteger(3);
            while (this.requestJobIsDeployed(idRemoteJob, commandClient, attempt).getStatus() == PROCESSING_STATUS.RUNNING) {
                Thread.sleep(100);
            }
            // A separate request reads the final status after polling; only FAILED raises,
            // carrying the server's message.
            RemoteActionStatus deployStatus = this.requestJobIsDeployed(idRemoteJob, commandClient, attempt);
            if (deployStatus.getStatus() == PROCESSING_STATUS.FAILED) {
                throw new Exception(deployStatus.getMessage());
            }
        } finally {
            commandClient.close();
        }
    }

    /**
     * @param idRemoteJob
     * @param commandClient
     * @param attempt
     * @return
     * @throws Exception
     */
    private RemoteActionStatus requestJobIsDeployed(String idRemoteJob, CommandClient commandClient, AtomicInteger attempt)
            throws Exception {
        RemoteActionStatus result;
        try {
            result = commandClient.requestJobIsDeployed(idRemoteJob, commandClient.getUser(), commandClient.getPassword(),
                    getJobServerId(), this.getProjectId());
        } catch (Exception e) {
            // Starting from 3, failures count it down to 2, 1 and 0; once it is 0, the next
            // failure is rethrown instead of being reported as RUNNING.
            if (attempt.get() == 0) {
                throw e;
            }
            attempt.decrementAndGet();
            result = new RemoteActionStatus(PROCESSING_STATUS.RUNNING);
        }
        return result;
    }

    /**
     * @param projectName
     * @param name
     * @param host
     * @param fileTransfertPort
     *
     * @throws Exception
     */
    private String sendJob(String projectName, String name, InetAddress host, int fileTransfertPort) throws Exception {
        JobSenderClient jobSenderClient = new JobSenderClient(host, fileTransfertPort, this.tempFile);
        try {
            jobSenderClient.setUseSSL(this.useSSL);
            jobSenderClient.connect(false);
            // Each send uses a fresh UUID, a new job id from buildIdJob() and the archive's
            // Adler-32 checksum as a decimal string.
            jobSenderClient.sendJob(UUID.randomUUID().toString(), buildIdJob(), projectName, name, String.valueOf(FilesUtils
                    .getChecksumAlder32(this.tempFile)));

            // Polls every 100 ms with no time limit until the transfer either ends or fails.
            while (!jobSenderClient.isFileTransferEnded() && !jobSenderClient.isSendingFileFailed()) {
                Thread.sleep(100);
            }

        } finally {
            jobSenderClient.close();
        }
        // Checked after close so the client is closed on both paths; the stored send exception
        // becomes a ProcessorException.
        if (jobSenderClient.isSendingFileFailed()) {
            throw new ProcessorException(jobSenderClient.getThrowedFileSendingException());
        }
        return jobSenderClient.getIdJob();
    }

    public static String buildIdJob() {
        // Produces a 15-character timestamp to the second, an underscore and five random ASCII
        // characters, 21 characters in all; the random part separates ids built in the same
        // second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date()) + "_" + IdGenerator.getAsciiRandomString(5);
    }

    @Override
    public File getTempFile() throws IOException {
        // Computes the path on first use; the file itself is not created here.
        this.computeTempFile();
        return this.tempFile;
    }

    @Override
    public void deleteTempFile() throws IOException {
        this.computeTempFile();
        // The delete result is ignored, and the path is kept, so a later getTempFile() returns the
        // same path.
        this.tempFile.delete();
    }

    /**
     * @throws IOException
     */
    private void computeTempFile() throws IOException {
        // Once set, the path is never recomputed for this helper.
        if (this.tempFile != null) {
            return;
        }

        // The temporary file is created only to find the system temp directory and is deleted at
        // once; the archive path is always talend_commandline_execution_server_temp_file.zip in
        // that directory.
        File otherTempFile = File.createTempFile("talend", "commandline_es");
        File parentFile = otherTempFile.getParentFile();
        otherTempFile.delete();
        this.tempFile = new File(parentFile, this.getTempFileName() + this.getTempFileExt());
    }

    public String getTempFileName() {
        return "talend_commandline_execution_server_temp_file";
    }

    private String getTempFileExt() {
        return ".zip";
    }

    private String getProjectId() {
        String projectLabel = ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject().getTechnicalLabel();

        // Looks the project id up in ProjectManager's cache by the current project's technical
        // label.
        return ProjectManager.getCachedProjectId(projectLabel);
    }

    private String getJobServerId() {
        int id = this.executionServer.getId();
        // Ids that are zero or negative yield null, so for example an id of 0 is sent as no server
        // id at all.
        if (id > 0) {
            return String.valueOf(id);
        } else {
            return null;
        }
    }

}
