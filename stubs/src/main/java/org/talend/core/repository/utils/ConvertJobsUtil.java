// Stand-in for the host studio's org.talend.core.repository.utils.ConvertJobsUtil (the kinds of jobs).
package org.talend.core.repository.utils;

/**
 * The kinds of jobs.
 */
public final class ConvertJobsUtil {

    private ConvertJobsUtil() {
    }

    /**
     * A kind of job, with the name the job design gives it.
     */
    public enum JobType {
        STANDARD("Standard"); //$NON-NLS-1$

        private final String displayName;

        JobType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
