package org.talend.commandline.client.command.extension;

/**
 * Lists the projects of the repository.
 */
public class ListProjectsCommand extends AbstractServerCommand {

    public boolean isShowBranch() {
        return getBooleanValue("showBranch", false); //$NON-NLS-1$
    }
}
