// Stand-in for the host studio's org.talend.commons.utils.VersionUtils (product version and version compare).
package org.talend.commons.utils;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The product version is the Bundle-Version of the host bundle (stubs' META-INF/MANIFEST.MF).
 */
public class VersionUtils {

    private static final String HOST_BUNDLE = "org.talend.core"; //$NON-NLS-1$

    private static final String DEFAULT_VERSION = "1.0.0"; //$NON-NLS-1$

    /**
     * Compares two versions segment by segment ("1.10" is above "1.9"); a missing segment counts as 0.
     */
    public static int compareTo(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return version1 == version2 ? 0 : (version1 == null ? -1 : 1);
        }
        String[] segments1 = version1.trim().split("[.\\-_]"); //$NON-NLS-1$
        String[] segments2 = version2.trim().split("[.\\-_]"); //$NON-NLS-1$
        for (int i = 0; i < Math.max(segments1.length, segments2.length); i++) {
            String s1 = i < segments1.length ? segments1[i] : "0"; //$NON-NLS-1$
            String s2 = i < segments2.length ? segments2[i] : "0"; //$NON-NLS-1$
            int result;
            if (s1.matches("\\d{1,18}") && s2.matches("\\d{1,18}")) { //$NON-NLS-1$ //$NON-NLS-2$
                result = Long.compare(Long.parseLong(s1), Long.parseLong(s2));
            } else {
                result = s1.compareTo(s2);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * @return the full product version, e.g. "1.0.0"
     */
    public static String getVersion() {
        Bundle bundle = Platform.getBundle(HOST_BUNDLE);
        String version = bundle == null ? null : bundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
        return version == null ? DEFAULT_VERSION : version.trim();
    }

    /**
     * @return the product version without its qualifier: "major.minor.micro"
     */
    public static String getTalendVersion() {
        String[] segments = getVersion().split("\\."); //$NON-NLS-1$
        StringBuilder version = new StringBuilder();
        for (int i = 0; i < Math.min(3, segments.length); i++) {
            version.append(i == 0 ? "" : ".").append(segments[i]); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return version.toString();
    }

    /**
     * @return the Maven version an item version is published under: "0.1" gives "0.1.0"
     */
    public static String getPublishVersion(String itemVersion) {
        if (itemVersion != null && itemVersion.matches("\\d+\\.\\d+")) { //$NON-NLS-1$
            return itemVersion + ".0"; //$NON-NLS-1$
        }
        return itemVersion;
    }
}
