package org.talend.commandline.client.command.extension;

/**
 * Generates the report of an audit.
 */
public class GenerateAuditReportServerCommand extends AbstractServerCommand {

    public GenerateAuditReportServerCommand() {
    }

    /**
     * Builds the command for a run from the host, without the command line.
     */
    public GenerateAuditReportServerCommand(String auditId, String filePath, String template) {
        setValue("auditId", auditId); //$NON-NLS-1$
        setValue("FILEPATH", filePath); //$NON-NLS-1$
        setValue("TEMPLATE", template); //$NON-NLS-1$
    }

    public String getAuditId() {
        return getStringValue("auditId"); //$NON-NLS-1$
    }

    public String getFilePath() {
        return getStringValue("FILEPATH"); //$NON-NLS-1$
    }
}
