// Stand-in for the host studio's org.talend.migration.check.ProblemCategory (kinds of migration problems).
package org.talend.migration.check;

public enum ProblemCategory {
    COMPONENT_MISSING,
    COMPILATION_ERROR,
    JAR_MISSING
}
