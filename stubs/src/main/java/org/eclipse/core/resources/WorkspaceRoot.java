// Stand-in for the host platform's workspace root implementation: the workspace folder.
package org.eclipse.core.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;

class WorkspaceRoot extends Container implements IWorkspaceRoot {

    WorkspaceRoot(File workspaceFolder) {
        super(workspaceFolder, Path.ROOT);
    }

    @Override
    public IProject getProject(String name) {
        return new Project(workspaceFolder, name);
    }

    @Override
    public IProject[] getProjects() {
        List<IProject> projects = new ArrayList<IProject>();
        // Lists sub-folders on disk; the platform returns the projects recorded in its workspace
        // metadata, wherever they lie.
        File[] folders = workspaceFolder.listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (!folder.getName().startsWith(".")) { //$NON-NLS-1$
                    projects.add(new Project(workspaceFolder, folder.getName()));
                }
            }
        }
        return projects.toArray(new IProject[projects.size()]);
    }
}
