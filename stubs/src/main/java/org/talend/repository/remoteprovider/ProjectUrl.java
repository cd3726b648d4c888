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

    private final String url;

    private final ProjectStorage storage;

    public ProjectUrl(String url, ProjectStorage storage) {
        this.url = url;
        this.storage = storage;
    }

    public String getUrl() {
        return url;
    }

    public ProjectStorage getStorage() {
        return storage;
    }
}
