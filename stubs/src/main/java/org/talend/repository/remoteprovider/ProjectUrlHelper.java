// Stand-in for the host studio's org.talend.repository.remoteprovider.ProjectUrlHelper (parses a remote project's URL).
package org.talend.repository.remoteprovider;

import org.talend.commons.exception.PersistenceException;
import org.talend.repository.remoteprovider.ProjectUrl.ProjectStorage;

/**
 * Reads the storage kind of a remote project from the project's URL: a blank URL means no storage, a Git URL
 * (scheme <code>git</code>, or a path ending with <code>.git</code>) means Git.
 */
public class ProjectUrlHelper {

    public static ProjectUrl fromUrl(String projectUrl) throws PersistenceException {
        if (projectUrl == null || projectUrl.trim().isEmpty()) {
            return new ProjectUrl(ProjectStorage.NONE);
        }
        String url = projectUrl.trim().toLowerCase();
        if (url.startsWith("git") || url.endsWith(".git") || url.endsWith(".git/")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return new ProjectUrl(ProjectStorage.GIT);
        }
        throw new PersistenceException("Unknown storage of the project URL: " + projectUrl); //$NON-NLS-1$
    }
}
