package org.talend.commandline.command.execute.listener;

/**
 * Callbacks that the manager calls in ascending priority order before and after a command runs.
 */
public interface ICommandExecuteListener {

    public ExecutePriority getPriority();

    public void beforeExecute(CommandExecuteEvent event) throws Exception;

    public void afterExecute(CommandExecuteEvent event) throws Exception;

}
