package org.talend.commandline.client.command.extension;

/**
 * Audits the project into a database.
 */
public class PopulateAuditServerCommand extends AbstractServerCommand {

    private String lastAuditId;

    public PopulateAuditServerCommand() {
    }

    /**
     * Builds the command for a run from the host, without the command line.
     */
    public PopulateAuditServerCommand(String jdbcUrl, String dbDriver, String dbUser, String dbPassword) {
        setValue("JDBC_URL", jdbcUrl); //$NON-NLS-1$
        setValue("DB_DRIVER", dbDriver); //$NON-NLS-1$
        setValue("DB_USER", dbUser); //$NON-NLS-1$
        setValue("USER_PASSWORD", dbPassword); //$NON-NLS-1$
    }

    /**
     * The id of the last audit this command populated.
     */
    public String getLastAuditId() {
        return this.lastAuditId;
    }

    public void setLastAuditId(String lastAuditId) {
        this.lastAuditId = lastAuditId;
    }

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
}
