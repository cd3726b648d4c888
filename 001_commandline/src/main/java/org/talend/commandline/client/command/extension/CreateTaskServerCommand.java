/*
 * Exposes the settings of a task creation by reading stored values under fixed keys. String
 * getters return null when a key is unset, and boolean getters return false.
 */
package org.talend.commandline.client.command.extension;

/**
 * Creates an execution task on the administration server.
 */
public class CreateTaskServerCommand extends AbstractServerCommand {

    /**
     * The lookup is an exact, case-sensitive map lookup, so this key matches only a value stored
     * under exactly "taskName", not an upper-case form.
     */
    public String getTaskName() {
        return getStringValue("taskName"); //$NON-NLS-1$
    }

    public String getBranchName() {
        return getStringValue("PROJECT_BRANCH"); //$NON-NLS-1$
    }

    public String getJobName() {
        return getStringValue("JOB_NAME"); //$NON-NLS-1$
    }

    /**
     * False when unset or null, and also for any text other than "true".
     */
    public boolean getActive() {
        return getBooleanValue("ACTIVE", false); //$NON-NLS-1$
    }

    public String getDesc() {
        return getStringValue("DESCRIPTION"); //$NON-NLS-1$
    }

    public String getJobVersion() {
        return getStringValue("JOB_VERSION"); //$NON-NLS-1$
    }

    public String getJobConntext() {
        return getStringValue("JOB_CONTEXT"); //$NON-NLS-1$
    }

    public String getExecutionServer() {
        return getStringValue("EXECUTION_SERVER"); //$NON-NLS-1$
    }

    public boolean isApplyContextToChildren() {
        return getBooleanValue("JOB_APPLY_CONTEXT_TO_CHILDREN", false); //$NON-NLS-1$
    }

    public boolean isRegenerateJobOnChange() {
        return getBooleanValue("REGENERATE_JOB_ON_CHANGE", false); //$NON-NLS-1$
    }

    public boolean isAddStatisticsCodeEnable() {
        return getBooleanValue("ADD_STATISTICS_CODE_ENABLE", false); //$NON-NLS-1$
    }

    public boolean isExecuteStatistics() {
        return getBooleanValue("EXEC_STATISTICS_ENABLED", false); //$NON-NLS-1$
    }

    /**
     * Returns the raw text, or null when the option was not given. The text is not interpreted
     * here.
     */
    public String onUnknownStateJob() {
        return getStringValue("ON_UNKNOWN_STATE_JOB"); //$NON-NLS-1$
    }

    public String getUnavilableJobserver() {
        return getStringValue("ON_UNAVAILABLE_JOBSERVER"); //$NON-NLS-1$
    }
}
