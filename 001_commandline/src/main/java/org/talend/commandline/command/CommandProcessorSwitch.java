/*
 * Maps each built-in command type to a call on a CommandProcessor, passing the command's fields as
 * arguments. Most cases return null and leave any output on the command's status in the shared
 * application state: per-process execution results for job runs, messages for the init commands.
 * Remote init also checks with an optional core service whether to download and install updates.
 * Stop-server, null and unknown commands throw IllegalStateException, which the consumer records
 * as a FAILED status. Extension commands are handed to a separate extension switch together with
 * this switch's processor.
 */
package org.talend.commandline.command;

import java.util.List;
import java.util.Map;

import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.client.command.ChangeStatusCommand;
import org.talend.commandline.client.command.ChangeVersionCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.DeleteItemsCommand;
import org.talend.commandline.client.command.ExecuteAllJobCommand;
import org.talend.commandline.client.command.ExecuteJobCommand;
import org.talend.commandline.client.command.ExportAllJobCommand;
import org.talend.commandline.client.command.ExportJobCommand;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.ImportDatabaseMetadataCommand;
import org.talend.commandline.client.command.ImportDelimitedMetadataCommand;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.InitRemoteCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogoffProjectCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.client.command.StopServerCommand;
import org.talend.commandline.client.util.CommandAbstractSwitch;
import org.talend.commandline.util.ConnectionbeanHelper;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.services.ICoreTisService;

public class CommandProcessorSwitch extends CommandAbstractSwitch<Object, Exception> {

	/**
	 * One processor per switch instance; the extension switch is given this same instance, so both
	 * switches act on one processor.
	 */
	private CommandProcessor cmdProc = new CommandProcessor();
	
	
	@Override
	public Object caseChangeStatusCommand(ChangeStatusCommand command) throws Exception {
		cmdProc.changeStatus(command.getNewStatusCode(), command.isDependencies(), command.getItemFilter());
		return null;
	}
	 
	@Override
	public Object caseChangeVersionCommand(ChangeVersionCommand command) throws Exception {
		cmdProc.changeVersion(command.getNewVersion(),command.isFixLatestVersion(), command.isDependencies(),command.getItemFilter());
		return null;
	}
	 
	@Override
	public Object caseDeleteItemsCommand(DeleteItemsCommand command) throws Exception {
		cmdProc.deleteItems(command.getItemFilter());
		return null;
	}
	 
	@Override
	public Object caseExecuteAllJobCommand(ExecuteAllJobCommand command) throws Exception {
		// The map keys each process to its execution status; it is stored on this command's status
		// because the method returns null.
		Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executionCommandStatus = cmdProc.executeAllJob(command.getInterpreter(),command.getJobContext(),
				command.getJobContextParam(),command.getJobResultDestDir(),command.getTimeout(),command.isApplyContextToChildren(),command.getItemFilter());
		CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
		commandStatus.setExecutionCommandStatus(executionCommandStatus);
		return null;
	}
	 
	@Override
	public Object caseExecuteJobCommand(ExecuteJobCommand command) throws Exception {
		Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executionCommandStatus = cmdProc.executeJob(command.getInterpreter(),command.getJobName(),command.getJobContext(),command.getJobVersion(),
				command.getJobContextParam(),command.getJobResultDestDir(),command.getTimeout(),command.isApplyContextToChildren());
		CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
		commandStatus.setExecutionCommandStatus(executionCommandStatus);
		return null;
	}
	 
	@Override
	public Object caseExportAllJobCommand(ExportAllJobCommand command) throws Exception {
		cmdProc.exportAllJob(command.getDestDir(), command.getJobContext(),command.getLog4jLevel(),command.isApplyContextToChildren(),command.getItemFilter());
		return null;
	}
	 
	@Override
	public Object caseExportJobCommand(ExportJobCommand command) throws Exception {
		cmdProc.exportJob(command.getDestDir(), command.getArchiveFileName(), command.getJobName(),command.getJobContext(),command.getJobVersion(),
				command.getLog4jLevel(),command.isApplyContextToChildren(),command.isAddStatisticsCode(),command.isExportToOSGI(),command.isAddAntScript(),command.isAddMavenScript());
		return null;
	}
	 
	@Override
	public Object caseImportDatabaseMetadataCommand(ImportDatabaseMetadataCommand command) throws Exception {
		cmdProc.importDatabaseMetadata(command.getDatabaseMetadataFilePath());
		return null;
	}
	 
	@Override
	public Object caseImportDelimitedMetadataCommand(ImportDelimitedMetadataCommand command) throws Exception {
		cmdProc.importDelimitedMetadata(command.getDelimitedMetadataFilePath());
		return null;
	}
	 
	@Override
	public Object caseInitLocalCommand(InitLocalCommand command) throws Exception {
		// The local bean gets a fixed user before init; the messages from init then replace the
		// command's status messages.
		ConnectionBean connBean = ConnectionbeanHelper.getLocalConnectionBean();
		connBean.setUser("user@vendor.example");
		List<String> messages = cmdProc.init(connBean);
		setMessages(command, messages);
		return null;
	}
	 
	@Override
	public Object caseInitRemoteCommand(InitRemoteCommand command) throws Exception {
		// The administrator URL, user and password from the command are copied into the remote
		// connection bean before init.
		ConnectionBean connBean = ConnectionbeanHelper.getRemoteConnectionBean(command.getAdministratorUrl());
		connBean.setUser(command.getUser());
		connBean.setPassword(command.getPassword());
		List<String> messages = cmdProc.init(connBean);
		setMessages(command, messages);
		
		// Any of these checks may stop the update: the service may be unregistered (null), and the
		// && chain stops at the first false check, so needUpdate is asked only once the license
		// has expired and the same-type check passes.
		ICoreTisService tisCoreService = (ICoreTisService) GlobalServiceRegister.getDefault().getService(ICoreTisService.class);
		String user = command.getUser();
		String pass = command.getPassword();
		String url = command.getAdministratorUrl();
		if (tisCoreService!=null && tisCoreService.isLicenseExpired() && tisCoreService.isTheSameType(user,
				pass, url) && tisCoreService.needUpdate(user,
				pass, url)) {
			// Updates are fetched with the same user, password and URL that were used for init.
			tisCoreService.downLoadAndInstallUpdates(user,
					pass, url);
		}
		return null;
	}
	 
	@Override
	public Object caseLogonProjectCommand(LogonProjectCommand command) throws Exception {
		cmdProc.logonProject(command.getProjectTechnicalLabel(),command.getUserLogin(),command.getUserPassword(),
				command.isGenerateTemplates(),command.getBranchSelection(),command.isReadOnly());
		return null;
	}
	 
	@Override
	public Object caseLogoffProjectCommand(LogoffProjectCommand command) throws Exception {
		cmdProc.logoffProject();
		return null;
	}
	 
	@Override
	public Object caseStopServerCommand(StopServerCommand command) throws Exception {
		// Throwing makes the consumer catch this and mark the command FAILED with this exception.
		throw new IllegalStateException("Not implemented");
	}
	 
	@Override
	public Object caseNull() throws Exception {
		throw new IllegalStateException("Not implemented");
	}
	 
	@Override
	public Object defaultCase(JavaServerCommand command) throws Exception {
		// Any command type without its own case ends here and fails the same way.
		throw new IllegalStateException("Not implemented");
	}
	 
	private void setMessages(JavaServerCommand command, List<String> messages) {
		CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
		// Overwrites the whole messages list rather than adding to it.
		commandStatus.setMessages(messages);
	}

	@Override
	public Object caseExtensionCommand(IExtensionCommand command) throws Exception {
		// A new extension switch per call; whatever it returns becomes the command's result string
		// in the consumer.
		return new ExtensionCommandSwitch().doSwitch(command, cmdProc);
	}
}
