/*
 * Exposes the migration report settings by reading stored values under the key constants of
 * GenerateMigrationReportDefine. The values must be stored under these same constants to be found.
 * Each getter returns null when its key is unset.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.constant.extension.GenerateMigrationReportDefine;

/**
 * Generates the migration report from the migration check results.
 */
public class GenerateMigrationReportServerCommand extends AbstractServerCommand {

    public String getDataPath() {
        return getStringValue(GenerateMigrationReportDefine.DATA_PATH);
    }

    public String getReportPath() {
        return getStringValue(GenerateMigrationReportDefine.REPORT_PATH);
    }

    public String getFromVersion() {
        return getStringValue(GenerateMigrationReportDefine.FROM_VERSION);
    }

    public String getToVersion() {
        return getStringValue(GenerateMigrationReportDefine.TO_VERSION);
    }

    /**
     * Returns the raw text, or null; no splitting is done here.
     */
    public String getProjects() {
        return getStringValue(GenerateMigrationReportDefine.PROJECTS);
    }
}
