// Stand-in for the host platform's org.eclipse.core.resources.IWorkspaceRoot (the workspace folder).
package org.eclipse.core.resources;

public interface IWorkspaceRoot extends IContainer {

    IProject getProject(String name);

    /**
     * @return the projects: the sub-folders of the workspace folder
     */
    IProject[] getProjects();
}
