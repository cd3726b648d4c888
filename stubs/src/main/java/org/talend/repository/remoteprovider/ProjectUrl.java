// Stand-in for the host studio's org.talend.repository.remoteprovider.ProjectUrl (location of a remote project).
package org.talend.repository.remoteprovider;

/**
 * Where a remote project is stored.
 */
public class ProjectUrl {

    /**
     * Storage kinds of a remote project.
     */
    public enum ProjectStorage {
        GIT,
        NONE
    }

    private final ProjectStorage storage;

    public ProjectUrl(ProjectStorage storage) {
        this.storage = storage;
    }

    public ProjectStorage getStorage() {
        return storage;
    }
}
