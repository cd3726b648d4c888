package org.talend.commandline.client.constant.extension;

/**
 * Option keys of the generateMigrationReport command.
 */
public final class GenerateMigrationReportDefine {

    public static final String DATA_PATH = "DATA_PATH"; //$NON-NLS-1$

    public static final String REPORT_PATH = "REPORT_PATH"; //$NON-NLS-1$

    public static final String FROM_VERSION = "FROM_VERSION"; //$NON-NLS-1$

    public static final String TO_VERSION = "TO_VERSION"; //$NON-NLS-1$

    public static final String PROJECTS = "PROJECTS"; //$NON-NLS-1$

    private GenerateMigrationReportDefine() {
    }
}
