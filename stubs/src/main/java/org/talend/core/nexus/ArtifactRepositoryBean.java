// Stand-in for the host studio's org.talend.core.nexus.ArtifactRepositoryBean (settings of an artifact repository).
package org.talend.core.nexus;

public class ArtifactRepositoryBean {

    /**
     * How the artifact repository is signed in to.
     */
    public enum AuthType {
        USERPASSWORD,
        TOKEN;

        /**
         * @param repType the type name, any case
         * @throws IllegalArgumentException for an unknown name
         */
        public static AuthType getByRepType(String repType) {
            for (AuthType type : values()) {
                if (type.name().equalsIgnoreCase(repType)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown authentication type: " + repType); //$NON-NLS-1$
        }
    }
}
