/*
 * Drains a shared command queue and runs each command through a processing switch, recording
 * progress and outcome in per-command status objects held by the application state. Before and
 * after events go to a listener manager around every run; a failing after-listener only adds a
 * message to the status. Commands that belong to a group get extra handling: while one runs, later
 * members are marked WAITING, and if it fails, the remaining members are popped off the queue and
 * marked failed with a reference to the cause. A logoff whose earlier logon succeeded is still
 * run.
 */
package org.talend.commandline.command;

import java.util.ArrayList;
import java.util.List;

import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.CommandLineApplicationState;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogoffProjectCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.command.execute.listener.CommandExecuteEvent;
import org.talend.commandline.command.execute.listener.CommandExecuteListenerManager;

public class CommandConsumer {

	public void execute() {
		JavaServerCommand command = null;
		// Pops until the queue returns null, so commands enqueued while this loop runs are also
		// consumed; group handling may pop further entries itself, and those are never seen here.
		while((command = CommandLineApplication.getState().popCommand())!=null) {
			executeCommand(command, true);
		}
	}
	
	private void executeCommand(JavaServerCommand command, boolean checkGroup) {	
		// Under FORCE_STOP the command is popped but skipped, and its status is not touched at
		// all.
		if(!CommandLineApplication.getState().getLevel().equals(CommandLineApplicationState.Level.FORCE_STOP)) {
			CommandStatus status = CommandLineApplication.getState().getCommandStatus(command);
			// RUNNING is set before later group members are marked WAITING, so the running command
			// itself is never marked WAITING.
			status.setLevel(CommandStatus.CommandStatusLevel.RUNNING);
			//check and set wait status
			if(checkGroup) {
				checkAndSetWaitStatus(command);
			}
			CommandExecuteListenerManager executeListenerManager = CommandExecuteListenerManager.getInstance();
			CommandExecuteEvent cmdExeEvent = new CommandExecuteEvent(command,false);
			try {
				//fire before command execute event
				executeListenerManager.handleBeforeEvent(cmdExeEvent);
				// A new switch, and with it a new CommandProcessor, is built for every command; an
				// exception from the before-listener skips this call and lands in the failure
				// branch.
				Object result = new CommandProcessorSwitch().doSwitch(command);
				status.setLevel(CommandStatus.CommandStatusLevel.COMPLETED);
				// Only extension commands return a non-null result; the built-in cases all return
				// null, so their status has no result string.
				if(result!=null) {
					status.setResult(result.toString());
				}
			}catch(Throwable e) {
				// Errors and other non-Exception throwables are wrapped, because the status stores
				// an Exception.
				if(e instanceof Exception) {
					status.setException((Exception)e);
				}else {
					status.setException(new Exception(e));
				}
				status.setLevel(CommandStatus.CommandStatusLevel.FAILED);
				//check and set failed status
				if(checkGroup) {
					// Only top-level runs cascade a failure; the logoff that the cascade runs
					// itself uses checkGroup false, so its own failure cannot start a second
					// cascade.
					checkFailedStatus(status, command);
				}
			}
			finally {
				try {
					//fire after command execute event
					executeListenerManager.handleAfterEvent(cmdExeEvent);
				}catch(Exception e1) {
					// The messages list is created lazily, so a listener failure is recorded even
					// on a status that had no messages yet.
					List<String> messages = status.getMessages();
					if(messages==null) {
						messages = new ArrayList<String>();
						status.setMessages(messages);
					}
					messages.add(e1.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * When a command is executing, during command group execution, the commands after it
	 * will be set to WAITING status.
	 * @param runningCommand
	 */
	private void checkAndSetWaitStatus(JavaServerCommand runningCommand) {
		CommandGroupCommand groupCommand = runningCommand.getGroupCommand();
		if(groupCommand!=null) {
			// A command not found in its group's list (-1) leaves every status unchanged.
			int indexOf = groupCommand.getCommands().indexOf(runningCommand);
			if(indexOf>-1){
				for(int i=indexOf+1;i<groupCommand.getCommands().size();i++) {
					JavaServerCommand waitingCmd = groupCommand.getCommands().get(i);
					CommandStatus status = CommandLineApplication.getState().getCommandStatus(waitingCmd);
					status.setLevel(CommandStatus.CommandStatusLevel.WAITING);
				}
			}
		}
	}
	
	/** 
	 * When a command failed, during command group execution, the commands after it
	 * will be set to the same status with failed status.
	 * @param causeStatus
	 * @param causeCommand
	 */
	private void checkFailedStatus(CommandStatus causeStatus, JavaServerCommand causeCommand) {
		if(causeStatus.getLevel()!=CommandStatus.CommandStatusLevel.FAILED){
			return;
		}
		CommandGroupCommand groupCommand = causeCommand.getGroupCommand();
		if(groupCommand!=null) {
			int indexOf = groupCommand.getCommands().indexOf(causeCommand);
			JavaServerCommand waitingCommand = null;
			if(indexOf>-1){
				for(int i=indexOf+1;i<groupCommand.getCommands().size();i++) {
					// Takes the next commands from the queue, not from the group list, so this
					// relies on the queue holding the group's later members in order: for group
					// [A, B, C] with A failing at index 0, the loop runs twice and pops B and C.
					waitingCommand = CommandLineApplication.getState().popCommand();
					if(!checkAndExecuteLogoffCommand(waitingCommand)){
						checkAndSetGroupStatus(causeStatus, causeCommand, waitingCommand);
					}
				}
			}
			// Pops and drops one further queued entry after the members, then marks the group
			// command itself.
			waitingCommand = CommandLineApplication.getState().popCommand();
			checkAndSetGroupStatus(causeStatus, causeCommand, groupCommand);
		}
	}
	
	private void checkAndSetGroupStatus(CommandStatus causeStatus, JavaServerCommand causeCommand, JavaServerCommand command) {
		CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);
		commandStatus.setLevel(causeStatus.getLevel());
		StringBuffer mess = new StringBuffer();
		mess.append("Cause by command");
		// The message reads "Cause by command", the cause's id, " => " and the cause's toString,
		// e.g. "Cause by command 3 => <A>" when A has id 3.
		int causeId = CommandLineApplication.getState().getCommandId(causeCommand);
		mess.append(' ');
		mess.append(causeId);
		mess.append(" => ");
		mess.append(causeCommand.toString());
		List<String> messages = new ArrayList<String>();
		messages.add(mess.toString());
		// Replaces any earlier messages on the affected status instead of appending to them.
		commandStatus.setMessages(messages);
	}
	
	/**
	 * If the command is a LogoffProjectCommand, find the preceding LogonProjectCommand, and execute the logoff if the logon succeeded
	 * @param command
	 * @return Has logoff
	 */
	private boolean checkAndExecuteLogoffCommand(JavaServerCommand command) {
		if(command instanceof LogoffProjectCommand){
			CommandGroupCommand groupCommand = command.getGroupCommand();
			if(groupCommand==null){
				return false;
			}
			int logoffIndex = groupCommand.getCommands().indexOf(command);
			// Index 0 has no earlier command, and -1 means not in the group; in both cases the
			// logoff is not run.
			if(logoffIndex>0){
				JavaServerCommand logonCmd = null;
				JavaServerCommand earlierCmd = null;
				// Walks backwards so the nearest preceding logon is the one checked.
				for(int i=logoffIndex-1;i>-1;i--){
					earlierCmd = groupCommand.getCommands().get(i);
					if(earlierCmd instanceof LogonProjectCommand){
						logonCmd = earlierCmd;
						break;
					}
				}
				if(logonCmd!=null) {
					CommandStatus logonStatus = CommandLineApplication.getState().getCommandStatus(logonCmd);
					if(logonStatus.getLevel()==CommandStatus.CommandStatusLevel.COMPLETED) {
						// Runs the logoff with checkGroup false, so it neither re-marks WAITING
						// members nor cascades; returning true keeps the caller from overwriting
						// its status with FAILED.
						executeCommand(command, false);
						return true;
					}
				}
			}
		}
		return false;
	}
}
