/*
 * Exposes the options for publishing a built job by reading stored values under fixed keys. String
 * getters return null when unset. Boolean getters use per-option defaults, two of them true.
 */
package org.talend.commandline.client.command.extension;

/**
 * Publishes a built job to an artifact repository.
 */
public class PublishJobServerCommand extends AbstractServerCommand {

    public String getJobName() {
        return getStringValue("JOB_NAME"); //$NON-NLS-1$
    }

    public String getArtifactRepository() {
        return getStringValue("ARTIFACT_REPOSITORY"); //$NON-NLS-1$
    }

    public String getUsername() {
        return getStringValue("USERNAME"); //$NON-NLS-1$
    }

    /**
     * The key contains "PASS", so AbstractServerCommand.writeToString treats this value as a
     * password and hides it when hiding is asked for.
     */
    public String getPassword() {
        return getStringValue("PASSWORD"); //$NON-NLS-1$
    }

    public String getAuthType() {
        return getStringValue("AUTH_TYPE"); //$NON-NLS-1$
    }

    public String getJobVersion() {
        return getStringValue("VERSION"); //$NON-NLS-1$
    }

    public String getPublishVersion() {
        return getStringValue("PUBLISH_VERSION"); //$NON-NLS-1$
    }

    public String getJobGroup() {
        return getStringValue("GROUP"); //$NON-NLS-1$
    }

    public String getArtifactId() {
        return getStringValue("ARTIFACT"); //$NON-NLS-1$
    }

    public boolean isSnapshot() {
        return getBooleanValue("SNAPSHOT", false); //$NON-NLS-1$
    }

    public String getType() {
        return getStringValue("TYPE"); //$NON-NLS-1$
    }

    public String getJobContext() {
        return getStringValue("JOB_CONTEXT"); //$NON-NLS-1$
    }

    public boolean isApplyContextToChildren() {
        return getBooleanValue("JOB_APPLY_CONTEXT_TO_CHILDREN", false); //$NON-NLS-1$
    }

    /**
     * Defaults to true, so the context is included unless the option is set.
     */
    public boolean isIncludeContext() {
        return getBooleanValue("JOB_INCLUDE_CONTEXT", true); //$NON-NLS-1$
    }

    /**
     * Defaults to true, while the getter of the same name in BuildJobServerCommand defaults to
     * false, so an unset option runs tests on publish but not on build.
     */
    public boolean isExecuteTests() {
        return getBooleanValue("JOB_EXECUTE_TESTS", true); //$NON-NLS-1$
    }

    public String getRepositoryType() {
        return getStringValue("REPOSITORY_TYPE"); //$NON-NLS-1$
    }
}
