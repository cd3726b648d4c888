// Stand-in for the host studio's org.talend.commons.utils.Version (a numeric "major.minor[.micro]" version).
package org.talend.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version "X.Y" or "X.Y.Z" (digits, an optional qualifier after the numbers is kept out). The keyword
 * <code>lastVersion</code> stands for {@link #LAST_VERSION}, above every numeric version, where it is allowed.
 */
public class Version implements Comparable<Version> {

    public static final String LAST_VERSION_KEY = "lastVersion"; //$NON-NLS-1$

    public static final Version LAST_VERSION = new Version();

    private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:[.\\-_].*)?"); //$NON-NLS-1$

    private int major;

    private int minor;

    private int micro = -1;

    private Version() {
        major = Integer.MAX_VALUE;
        minor = Integer.MAX_VALUE;
    }

    public Version(String version) {
        this(version, false);
    }

    public Version(String version, boolean allowLastVersion) {
        if (allowLastVersion && LAST_VERSION_KEY.equalsIgnoreCase(version)) {
            major = Integer.MAX_VALUE;
            minor = Integer.MAX_VALUE;
            return;
        }
        Matcher matcher = version == null ? null : PATTERN.matcher(version.trim());
        if (matcher == null || !matcher.matches()) {
            throw new IllegalArgumentException("Invalid version \"" + version + "\": expected 'x.x'" //$NON-NLS-1$ //$NON-NLS-2$
                    + (allowLastVersion ? " or '" + LAST_VERSION_KEY + "'" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        major = Integer.parseInt(matcher.group(1));
        minor = Integer.parseInt(matcher.group(2));
        if (matcher.group(3) != null) {
            micro = Integer.parseInt(matcher.group(3));
        }
    }

    public int getMinor() {
        return minor;
    }

    public void upMinor() {
        minor++;
    }

    public void upMajor() {
        major++;
        minor = 0;
        if (micro > 0) {
            micro = 0;
        }
    }

    @Override
    public int compareTo(Version other) {
        int result = Integer.compare(major, other.major);
        if (result == 0) {
            result = Integer.compare(minor, other.minor);
        }
        if (result == 0) {
            result = Integer.compare(Math.max(micro, 0), Math.max(other.micro, 0));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * major + minor;
    }

    @Override
    public String toString() {
        if (major == Integer.MAX_VALUE) {
            return LAST_VERSION_KEY;
        }
        return major + "." + minor + (micro >= 0 ? "." + micro : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
