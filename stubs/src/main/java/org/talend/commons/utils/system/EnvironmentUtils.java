// Stand-in for the host studio's org.talend.commons.utils.system.EnvironmentUtils (operating system checks).
package org.talend.commons.utils.system;

public class EnvironmentUtils {

    public static boolean isMacOsSytem() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
