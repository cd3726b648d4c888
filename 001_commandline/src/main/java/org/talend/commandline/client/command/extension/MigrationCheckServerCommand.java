package org.talend.commandline.client.command.extension;

/**
 * Checks every job and routine, results in a database under the data path.
 */
public class MigrationCheckServerCommand extends AbstractServerCommand {

    public String getDataPath() {
        return getStringValue("DATA_PATH"); //$NON-NLS-1$
    }
}
