// Stand-in for the host studio's org.talend.core.language.ECodeLanguage (the code language of a project).
package org.talend.core.language;

/**
 * The language a project's jobs are generated in.
 */
public enum ECodeLanguage {
    JAVA("java"), //$NON-NLS-1$
    PERL("perl"); //$NON-NLS-1$

    private final String name;

    ECodeLanguage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The language of the given name (ignoring case), or JAVA for an unknown or null name.
     */
    public static ECodeLanguage getCodeLanguage(String name) {
        for (ECodeLanguage language : values()) {
            if (language.name.equalsIgnoreCase(name) || language.name().equalsIgnoreCase(name)) {
                return language;
            }
        }
        return JAVA;
    }
}
