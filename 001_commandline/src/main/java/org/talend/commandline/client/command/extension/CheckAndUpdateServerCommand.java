package org.talend.commandline.client.command.extension;

/**
 * Checks the administration server for updates and installs them.
 */
public class CheckAndUpdateServerCommand extends AbstractServerCommand {

    public String getTACUser() {
        return getStringValue("TAC_USER"); //$NON-NLS-1$
    }

    public String getUserPassword() {
        return getStringValue("TAC_USER_PASSWORD"); //$NON-NLS-1$
    }
}
