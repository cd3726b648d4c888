package org.talend.commandline.client.command.extension;

/**
 * Lists the queued, running or all commands.
 */
public class ListCommandCommand extends AbstractServerCommand {

    public boolean isListAllCommand() {
        return getBooleanValue("ALL", false); //$NON-NLS-1$
    }

    public boolean isListQueueCommand() {
        return getBooleanValue("QUEUE", false); //$NON-NLS-1$
    }

    public boolean isListRunningCommand() {
        return getBooleanValue("RUN", false); //$NON-NLS-1$
    }
}
