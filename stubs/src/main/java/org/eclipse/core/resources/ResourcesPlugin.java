// Stand-in for the host platform's org.eclipse.core.resources.ResourcesPlugin (gives the workspace).
package org.eclipse.core.resources;

import java.io.File;

/**
 * The workspace is the folder in the system property "osgi.instance.area" (a path or "file:" URL; the launcher sets
 * it from -data), or the current folder when it is not set.
 */
public final class ResourcesPlugin {

    private static Workspace workspace;

    private ResourcesPlugin() {
    }

    public static synchronized IWorkspace getWorkspace() {
        String area = System.getProperty("osgi.instance.area", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
        File folder = new File(area.startsWith("file:") ? area.substring("file:".length()) : area).getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
        if (workspace == null || !workspace.getFolder().equals(folder)) {
            workspace = new Workspace(folder);
        }
        return workspace;
    }
}
