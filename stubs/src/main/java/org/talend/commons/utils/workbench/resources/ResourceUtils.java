// Stand-in for the host studio's org.talend.commons.utils.workbench.resources.ResourceUtils (workspace projects).
package org.talend.commons.utils.workbench.resources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;

public class ResourceUtils {

    /**
     * @return the workspace projects whose ".project" file names the nature
     */
    public static IProject[] getProjetWithNature(String natureId) {
        List<IProject> projects = new ArrayList<IProject>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            try {
                if (project.hasNature(natureId)) {
                    projects.add(project);
                }
            } catch (CoreException e) {
                // an unreadable description: not a project of that nature
            }
        }
        return projects.toArray(new IProject[projects.size()]);
    }

    /**
     * @return the workspace project (folder) named after the project's technical label
     */
    public static IProject getProject(Project project) throws PersistenceException {
        if (project == null || project.getTechnicalLabel() == null) {
            throw new PersistenceException("No project given"); //$NON-NLS-1$
        }
        return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
    }
}
