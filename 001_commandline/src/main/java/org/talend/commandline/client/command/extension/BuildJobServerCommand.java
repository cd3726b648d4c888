/*
 * Exposes the options of a job build through typed getters over the values AbstractServerCommand
 * stores by key. String getters return null for an unset key. Boolean getters fall back to a
 * default that differs per option: most default to false, and four of them default to true.
 */
package org.talend.commandline.client.command.extension;

/**
 * Builds a job into an archive.
 */
public class BuildJobServerCommand extends AbstractServerCommand {

    public String getJobName() {
        return getStringValue("JOB_NAME"); //$NON-NLS-1$
    }

    public String getDestDir() {
        return getStringValue("DESTINATION_DIRECTORY"); //$NON-NLS-1$
    }

    public String getArchiveFileName() {
        // Reads the key exactly as it is written; a value stored under any other spelling of this
        // key is not found, and the getter returns null.
        return getStringValue("AECHIVE_FILENAME"); //$NON-NLS-1$
    }

    public String getJobContext() {
        return getStringValue("JOB_CONTEXT"); //$NON-NLS-1$
    }

    public String getJobVersion() {
        return getStringValue("JOB_VERSION"); //$NON-NLS-1$
    }

    public String getJobType() {
        return getStringValue("JOB_TYPE"); //$NON-NLS-1$
    }

    /**
     * Null when the option was not given. The key does not repeat the method name, so key and
     * method must be renamed separately.
     */
    public String getBuildType() {
        return getStringValue("JOB_BUILD_TYPE"); //$NON-NLS-1$
    }

    public String getLog4jLevel() {
        return getStringValue("JOB_ADD_LOG4J_LEVEL"); //$NON-NLS-1$
    }

    /**
     * An unset key or a null value gives false. A text value counts as true only when it reads
     * "true" in any case, so "yes" gives false.
     */
    public boolean isExportToOSGI() {
        return getBooleanValue("JOB_EXPORT_TO_OSGI_CODE", false); //$NON-NLS-1$
    }

    public boolean isApplyContextToChildren() {
        return getBooleanValue("JOB_APPLY_CONTEXT_TO_CHILDREN", false); //$NON-NLS-1$
    }

    public boolean isAddStatisticsCode() {
        return getBooleanValue("JOB_ADD_STATISTICS_CODE", false); //$NON-NLS-1$
    }

    public boolean isAddAntScript() {
        return getBooleanValue("JOB_ADD_ANT_SCRIPT", false); //$NON-NLS-1$
    }

    public boolean isAddMavenScript() {
        return getBooleanValue("JOB_ADD_MAVEN_SCRIPT", false); //$NON-NLS-1$
    }

    public boolean isIncludeTestSource() {
        return getBooleanValue("JOB_INCLUDE_TEST_SOURCE", false); //$NON-NLS-1$
    }

    public boolean isExecuteTests() {
        return getBooleanValue("JOB_EXECUTE_TESTS", false); //$NON-NLS-1$
    }

    /**
     * Defaults to true, so the libraries are included unless the option is set. For example, with
     * the key unset or null the result is true, with "false" it is false, and with Boolean.TRUE it
     * is true.
     */
    public boolean isIncludeLibs() {
        return getBooleanValue("JOB_INCLUDE_LIBS", true); //$NON-NLS-1$
    }

    public boolean isIncludeContext() {
        return getBooleanValue("JOB_INCLUDE_CONTEXT", true); //$NON-NLS-1$
    }

    public boolean isIncludeJavaSource() {
        return getBooleanValue("JOB_INCLUDE_JAVA_SOURCE", true); //$NON-NLS-1$
    }

    public boolean isBinaries() {
        return getBooleanValue("JOB_BINARIES", true); //$NON-NLS-1$
    }

    public boolean isExportAsZip() {
        return getBooleanValue("JOB_EXPORT_AS_ZIP", false); //$NON-NLS-1$
    }

    public boolean isOnlyExportDefaultContext() {
        return getBooleanValue("JOB_EXPORT_ONLY_DEFAULT_CONTEXT", false); //$NON-NLS-1$
    }
}
