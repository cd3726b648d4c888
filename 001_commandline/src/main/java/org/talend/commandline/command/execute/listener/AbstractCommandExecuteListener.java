package org.talend.commandline.command.execute.listener;

/**
 * Base of the listeners contributed to org.talend.commandline.commandExecuteListener: the manager sets name,
 * description and priority from the contribution.
 */
public abstract class AbstractCommandExecuteListener implements ICommandExecuteListener {

    private String name;

    private String desc;

    private ExecutePriority priority = ExecutePriority.getDefault();

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public ExecutePriority getPriority() {
        return priority;
    }

    public void setPriority(ExecutePriority priority) {
        this.priority = priority;
    }
}
