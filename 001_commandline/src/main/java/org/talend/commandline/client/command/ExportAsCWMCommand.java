/*
 * Reads the connection name and destination directory for a CWM export from string values held
 * under fixed keys.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.command.extension.AbstractServerCommand;

/**
 * Exports a database connection as CWM.
 */
public class ExportAsCWMCommand extends AbstractServerCommand {

    /**
     * This key is camel case, unlike the upper-case DEST_DIR key below; each must match the stored
     * key exactly.
     */
    public String getDBConnectionName() {
        return getStringValue("dbConnectionName"); //$NON-NLS-1$
    }

    public String getDestDir() {
        return getStringValue("DEST_DIR"); //$NON-NLS-1$
    }
}
