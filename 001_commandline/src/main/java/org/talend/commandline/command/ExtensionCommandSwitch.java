/*
 * Runs extension command types, casting the processor object passed in to CommandProcessor for
 * most cases. Setting or clearing the user components path runs inside a repository work unit that
 * first waits for the code generator emitter pool to initialize. Import and job cases store
 * messages or per-process execution status on the command's status. Server commands go to an
 * executor looked up in a command-line register. The group command itself does no work here.
 */
package org.talend.commandline.command;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.cli.CommandLineRegister;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.ExecuteJobOnServerCommand;
import org.talend.commandline.client.command.ExportItemsCommand;
import org.talend.commandline.client.command.ImportItemsCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.extension.AbstractExtensionCommandSwitch;
import org.talend.commandline.client.command.extension.AbstractServerCommand;
import org.talend.commandline.client.command.extension.CreateJobCommand;
import org.talend.commandline.client.command.extension.DeployJobToServerCommand;
import org.talend.commandline.client.command.extension.ExecuteReportCommand;
import org.talend.commandline.client.command.extension.SetUserComponentPathCommand;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ui.services.IComponentsLocalProviderService;
import org.talend.designer.codegen.model.CodeGeneratorEmittersPoolFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;

public class ExtensionCommandSwitch extends AbstractExtensionCommandSwitch<Object, Exception> {

    /**
     * Used only to log an interrupted wait for emitter pool start-up.
     */
    private static Logger log = Logger.getLogger(ExtensionCommandSwitch.class);

    /**
     * 420000 ms is seven minutes; with a 1000 ms pause the wait loop sleeps about 420 times at
     * most.
     */
    private static final long INIT_TIMEOUT = 420000l;
    private static final long INIT_PAUSE = 1000l;

    private void setMessages(JavaServerCommand command, List<String> messages) {
        CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
        commandStatus.setMessages(messages);
    }

    @Override
    public Object caseSetUserComponentPathCommand(final SetUserComponentPathCommand command, final Object cmdProcessor)
            throws Exception {
        // nothing to clear when no user components folder is set.
        if (command.isClearPathArg() && GlobalServiceRegister.getDefault().isServiceRegistered(IComponentsLocalProviderService.class)) {
            IComponentsLocalProviderService service = (IComponentsLocalProviderService) GlobalServiceRegister.getDefault()
                    .getService(IComponentsLocalProviderService.class);
            if (service != null && StringUtils.isEmpty(service.getPreferenceStore().getString("USER_COMPONENTS_FOLDER"))) {
                return null;
            }
        }
        // The work unit runs against the current project, through the proxy repository factory
        // below.
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit(ProjectManager.getInstance().getCurrentProject(), "") {

            @Override
            public void run() throws PersistenceException {
                long startTimer = System.currentTimeMillis();
                long endTimer = startTimer;
                try {
                    // only do if it has not been initialized.
                    if (!CodeGeneratorEmittersPoolFactory.isInitialized() && !CodeGeneratorEmittersPoolFactory.isInitializeStart()) {
                        CodeGeneratorEmittersPoolFactory.initialize();
                    }
                    // Polls once a second until the pool reports initialized or seven minutes
                    // pass; on timeout the code goes on without an error.
                    while (!CodeGeneratorEmittersPoolFactory.isInitialized() && (endTimer - startTimer) < INIT_TIMEOUT) {
                        Thread.sleep(INIT_PAUSE);
                        endTimer = System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; it is logged as a warning and the path
                    // update still runs.
                    log.warn(e.getMessage(), e);
                }
                
                // The arguments are checked only after the wait: a path together with the clear
                // flag, or neither of them, throws IllegalArgumentException.
                if(command.getPathArg()!=null) {
                	if(command.isClearPathArg()) {
                		throw new IllegalArgumentException("Can't use both arguments at same time.");
                	}
                	((CommandProcessor) cmdProcessor).setUserComponentPath(command.getPathArg());
                }
                else if(command.isClearPathArg()) {
                	((CommandProcessor) cmdProcessor).clearUserComponentPath();
                }else {
                	throw new IllegalArgumentException("Must have the argument.");
                }
                
            }

        };
        // Marks the work unit not to unload resources before it is handed to the repository
        // factory.
        repositoryWorkUnit.setAvoidUnloadResources(true);
        CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory().executeRepositoryWorkUnit(repositoryWorkUnit);
        return null;
    }

    @Override
    public Object caseExecuteReportCommand(final ExecuteReportCommand command, final Object cmdProcessor) throws Exception {

        ((CommandProcessor) cmdProcessor).executeReport(command.getReportNames(), command.getReportFiles(),
                command.getReportContextName());

        return null;
    }

    @Override
    public Object caseImportItemsCommand(ImportItemsCommand command, Object cmdProcessor) throws Exception {
        // Source, item filter and the five import flags go to the processor; the messages it
        // returns replace those on the command's status.
        List<String> messages = ((CommandProcessor)cmdProcessor).importItems(
                command.getImportItemsSource(), 
                command.getItemFilter(), 
                command.isOverwrite(), 
                command.isImportStatus(), 
                command.isImportStatslogs(), 
                command.isImportRefprojects(), 
                command.isImportImplicit()
        );
        setMessages(command, messages);
        return null;
    }

    @Override
    public Object caseExportItemsCommand(ExportItemsCommand command, Object cmdProcessor) throws Exception {
        ((CommandProcessor)cmdProcessor).exportItems(
                command.getExportItemsDestination(), 
                command.getItemFilter(), 
                command.isWithDependencies()
        );
        return null;
    }

    @Override
    public Object caseCommandGroupCommand(CommandGroupCommand command, Object cmdProcessor) throws Exception {
        // The group command itself does no work; the consumer handles its members as separate
        // commands.
        return null;
    }

    @Override
    public Object caseExecuteJobOnServerCommand(final ExecuteJobOnServerCommand command, final Object cmdProcessor) throws Exception {
        // The per-process execution status from the server run is stored on the command's status,
        // since this case returns null.
        Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executionCommandStatus = ((CommandProcessor)cmdProcessor).executeJobOnServer(
                command.getJobName(), command.getExecutionServerName(), command.getJobContext(), command.getJobVersion(),
                command.getJobContextParam(), command.getJobResultDestDir(), command.getTimeout(), command.getLog4jLevel(),
                command.isApplyContextToChildren(), command.getStatisticsPort(), command.getTracePort(), command.useSSL(), command.getUserName(), command.getPasswd(), command.getRunAsUser());
        CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
        commandStatus.setExecutionCommandStatus(executionCommandStatus);
        return null;
    }

    @Override
    public Object caseCreateJobCommand(final CreateJobCommand command, final Object cmdProcessor) throws Exception {
        ((CommandProcessor)cmdProcessor).createJob(command.getJobName(), command.getScriptFile(), command.getOverWrite());
        return null;
    }

    @Override
    public Object caseDeployJobToServerCommand(final DeployJobToServerCommand command, final Object cmdProcessor) throws Exception {
        // Deployment results use the same per-process map type as job runs and are stored the same
        // way.
        Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> deployJobToServerStatus = ((CommandProcessor)cmdProcessor).deployJobToServer(
                command.getJobName(), command.getExecutionServerName(), command.getJobVersion(), command.getJobContextName(),
                command.getLog4jLevel(), command.isApplyContextToChildren(), command.getUserName(), command.getPasswd(),
                command.useSSL(), command.getStatisticsPort(), command.getTracePort());
        CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
        commandStatus.setExecutionCommandStatus(deployJobToServerStatus);
        return null;
    }

    @Override
    public Object caseExtensionServerCommand(AbstractServerCommand command, Object cmdProcessor) {
        // Finds the executor registered for this server command in the command-line register.
        AbstractExecuteCommand executeCommand = CommandLineRegister.getInstance().findExecuteCommand(command);
        if (executeCommand != null) {
            try {
                return executeCommand.execute();
            } catch (Exception e) {
                // Checked exceptions are wrapped because this method declares none; the consumer
                // still catches them and marks the command FAILED.
                throw new RuntimeException(e);
            }
        }
        // With no executor registered, nothing runs, and the consumer records the command as
        // COMPLETED with no result.
        return null;
    }
}
