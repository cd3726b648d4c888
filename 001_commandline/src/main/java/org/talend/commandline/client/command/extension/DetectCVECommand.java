package org.talend.commandline.client.command.extension;

/**
 * Reports the project items affected by known CVEs.
 */
public class DetectCVECommand extends AbstractServerCommand {

    public String getCveDataBaseFile() {
        return getStringValue("CVE_INDEX_FILE"); //$NON-NLS-1$
    }

    public String getReportFile() {
        return getStringValue("REPORT_FILE"); //$NON-NLS-1$
    }

    public String getFromVersion() {
        return getStringValue("FROM_VERSION"); //$NON-NLS-1$
    }

    public String getToVersion() {
        return getStringValue("TO_VERSION"); //$NON-NLS-1$
    }

    /**
     * True when the option is given without a value or with any value but "false".
     */
    public boolean includeNotFixed() {
        return hasValue("INCLUDE_NOT_FIXED") && !"false".equalsIgnoreCase(String.valueOf(getValue("INCLUDE_NOT_FIXED"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
