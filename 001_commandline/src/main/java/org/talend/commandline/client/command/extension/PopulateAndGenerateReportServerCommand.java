package org.talend.commandline.client.command.extension;

/**
 * Audits the project and generates the report in one step.
 */
public class PopulateAndGenerateReportServerCommand extends AbstractServerCommand {

    public String getJdbcUrl() {
        return getStringValue("JDBC_URL"); //$NON-NLS-1$
    }

    public String getDbDriver() {
        return getStringValue("DB_DRIVER"); //$NON-NLS-1$
    }

    public String getDbUser() {
        return getStringValue("DB_USER"); //$NON-NLS-1$
    }

    public String getDbPassword() {
        return getStringValue("USER_PASSWORD"); //$NON-NLS-1$
    }

    public String getFilePath() {
        return getStringValue("FILEPATH"); //$NON-NLS-1$
    }
}
