/*
 * Holds the shared state of one command-line session: lifecycle flags, a stop level, and every
 * command submitted so far. pushCommand appends each command to an append-only list, adds a
 * matching status list entry and places the command on a queue that popCommand drains; for a
 * group, each sub-command goes through the same steps first. A command's id is its index in that
 * list, so lookups by id or by command read the same position in both lists. Logon commands also
 * keep the last project label, so a repeated logon to the same project can be flagged. Only
 * pushCommand, popCommand and the id and status lookups by id are synchronized; the flag accessors
 * and the two collection getters are not.
 */
package org.talend.commandline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commons.CommonsPlugin;

public class CommandLineApplicationState {

    /**
     * The level starts at RUN and changes only through setLevel.
     */
    public enum Level {
        RUN,
        NORMAL_STOP,
        FORCE_STOP
    }
    
    private boolean initialized = false;
    
    private boolean loggedOnProject = false;
    
    private boolean codeGenerated = false;
    
    private boolean disableShellInput = false;
    
    private Level level = Level.RUN;
    
    /**
     * Commands not yet taken by popCommand, in push order.
     */
    private Queue<JavaServerCommand> commandQueue = new ConcurrentLinkedQueue<JavaServerCommand>();

    /**
     * Every command ever pushed; nothing is removed, so a command's position here is its permanent
     * id.
     */
    private List<JavaServerCommand> allCommands = new ArrayList<JavaServerCommand>();

    /**
     * Status for the command at the same index in allCommands, so both lists must always grow
     * together.
     */
    private List<CommandStatus> allCommandsStatus = new ArrayList<CommandStatus>();
    
    private String lastLogonProject = null;
    
    public CommandLineApplicationState() {
	}

    /**
     * Sub-commands of a group are pushed before the group itself, so they get lower ids; e.g. a
     * group of two sub-commands pushed into an empty state gives the subs ids 0 and 1, and the
     * group id 2, which is returned.
     */
    public synchronized int pushCommand(JavaServerCommand command) {
        if (command instanceof CommandGroupCommand) {
            for (JavaServerCommand subCommand : ((CommandGroupCommand)command).getCommands()) {
                doPushCommand(subCommand);
            }
        }
        if (command instanceof LogonProjectCommand) {
        	LogonProjectCommand logonProjectCommand = (LogonProjectCommand) command;
        	// same logon command with last logon command
        	if(lastLogonProject != null && lastLogonProject.equals(logonProjectCommand.getProjectTechnicalLabel())) {
        		// The label matches the previous logon, so lastLogonProject already holds it and
        		// is left unchanged.
        		CommonsPlugin.setSameProjectLogonCommline(true);
        	}else{
        		CommonsPlugin.setSameProjectLogonCommline(false);
        		// A first logon, or a logon to a different project, remembers its label for the
        		// next comparison.
        		lastLogonProject = logonProjectCommand.getProjectTechnicalLabel();
        	}
        }
        doPushCommand(command);
        // indexOf compares with equals and returns the first match, so a command equal to one
        // pushed earlier reports the earlier id.
        return getCommandId(command);
    }

    /**
     * The list append and the status append happen together so their indexes stay aligned.
     */
    private void doPushCommand(JavaServerCommand command) {
        allCommands.add(command);
        allCommandsStatus.add(new CommandStatus());
        commandQueue.add(command);
    }
    
    public synchronized JavaServerCommand popCommand() {
        // poll returns null when no command is waiting.
        return commandQueue.poll();
    }
    
    public Collection<JavaServerCommand> getCommandQueue() {
        // Returns the live queue, not a copy.
        return commandQueue;
    }

    public Collection<JavaServerCommand> getAllCommandList() {
        return allCommands;
    }

    public synchronized int getCommandId(JavaServerCommand command) {
        return allCommands.indexOf(command);
    }

    public synchronized JavaServerCommand getCommand(int id) {
        try {
            // A command not in the list gives id -1 from getCommandId; that and any other
            // out-of-range id end up as the RuntimeException below.
            return allCommands.get(id);
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("cannot not found command with id " + id);
        }
    }

    public synchronized CommandStatus getCommandStatus(int id) {
        try {
            return allCommandsStatus.get(id);
        } catch (Exception e) {
            throw new RuntimeException("cannot not found commandStatus with id " + id);
        }
    }
    
    public CommandStatus getCommandStatus(JavaServerCommand command) {
        // An unknown command maps to id -1, so this throws the RuntimeException from the id
        // lookup.
        return getCommandStatus(getCommandId(command));
    }
    
    public Level getLevel() {
        return level;
    }
    
    public void setLevel(Level level) {
        this.level = level;
    }
    
    public boolean isInitialized() {
        return this.initialized;
    }
    
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
    public boolean isLoggedOnProject() {
        return loggedOnProject;
    }
    
    public void setLoggedOnProject(boolean loggedOnProject) {
        this.loggedOnProject = loggedOnProject;
    }

    public boolean isCodeGenerated() {
        return codeGenerated;
    }
    
    public void setCodeGenerated(boolean codeGenerated) {
        this.codeGenerated = codeGenerated;
    }
    
    public void setDisableShellInput(boolean disableShellInput) {
        this.disableShellInput = disableShellInput;
    }
    
    public boolean isDisableShellInput() {
        return this.disableShellInput;
    }
}
