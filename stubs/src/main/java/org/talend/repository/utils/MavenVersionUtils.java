// Stand-in for the host studio's org.talend.repository.utils.MavenVersionUtils (the Maven version of items).
package org.talend.repository.utils;

import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;

/**
 * The Maven version an item is built and published with, kept in its property's additional properties.
 */
public final class MavenVersionUtils {

    private static final String USER_VERSION = "USER_VERSION"; //$NON-NLS-1$

    private static final String PUBLISH_AS_SNAPSHOT = "PUBLISH_AS_SNAPSHOT"; //$NON-NLS-1$

    private static final String SNAPSHOT = "-SNAPSHOT"; //$NON-NLS-1$

    private MavenVersionUtils() {
    }

    /**
     * A Maven version: numbers separated by dots with an optional qualifier after a dash, for example 1.2.0 or
     * 1.2.0-beta1. When the snapshot flag is set the "-SNAPSHOT" suffix is added later, so it may not be given.
     */
    public static boolean isValidMavenVersion(String version, boolean snapshot) {
        if (version == null || !version.matches("\\d+(\\.\\d+)*(-[A-Za-z0-9_.]+)?")) { //$NON-NLS-1$
            return false;
        }
        return !(snapshot && version.toUpperCase().endsWith(SNAPSHOT));
    }

    /**
     * Whether items of the kind are built with a Maven version of their own: jobs.
     */
    public static boolean isVersioningType(ERepositoryObjectType type) {
        return isHasSubjobType(type);
    }

    /**
     * Whether items of the kind can call other jobs: jobs.
     */
    public static boolean isHasSubjobType(ERepositoryObjectType type) {
        for (ERepositoryObjectType processType : ERepositoryObjectType.getAllTypesOfProcess()) {
            if (processType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the item's Maven version; null or empty removes it (the item version is used then).
     */
    @SuppressWarnings("unchecked")
    public static void setItemMavenVersion(Property property, String mavenVersion) {
        if (mavenVersion == null || mavenVersion.isEmpty()) {
            property.getAdditionalProperties().remove(USER_VERSION);
        } else {
            property.getAdditionalProperties().put(USER_VERSION, mavenVersion);
        }
    }

    /**
     * Sets whether the item is published as a snapshot: "true" sets it, anything else (null) clears it.
     */
    @SuppressWarnings("unchecked")
    public static void setItemUseSnapshot(Property property, String useSnapshot) {
        if (Boolean.parseBoolean(useSnapshot)) {
            property.getAdditionalProperties().put(PUBLISH_AS_SNAPSHOT, Boolean.TRUE.toString());
        } else {
            property.getAdditionalProperties().remove(PUBLISH_AS_SNAPSHOT);
        }
    }
}
