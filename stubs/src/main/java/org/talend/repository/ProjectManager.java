// Stand-in for the host studio's org.talend.repository.ProjectManager (the logged-on project and its references).
package org.talend.repository;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.repository.model.ProxyRepositoryFactory;

/**
 * The project logged on, its referenced projects and its branch.
 */
public final class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    private Project currentProject;

    private ProjectManager() {
    }

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    /**
     * The project logged on; null before a logon and after a logoff.
     */
    public Project getCurrentProject() {
        return currentProject;
    }

    /**
     * Records the project logged on, here and in the repository context.
     */
    public void setCurrentProject(Project project) {
        currentProject = project;
        RepositoryContext context = getRepositoryContext();
        if (context != null) {
            context.setProject(project);
        }
    }

    /**
     * The projects the current project references, directly or through another reference, each once; only those
     * found in the workspace.
     */
    public List<Project> getAllReferencedProjects() {
        List<Project> projects = new ArrayList<Project>();
        if (currentProject != null) {
            addReferencedProjects(currentProject.getEmfProject(), projects);
        }
        return projects;
    }

    private void addReferencedProjects(org.talend.core.model.properties.Project project, List<Project> projects) {
        for (ProjectReference reference : project.getReferencedProjects()) {
            Project referenced = new Project(reference.getReferencedProject());
            if (reference.getReferencedProject().eResource() != null && !projects.contains(referenced)
                    && !referenced.equals(currentProject)) {
                projects.add(referenced);
                addReferencedProjects(reference.getReferencedProject(), projects);
            }
        }
    }

    /**
     * Records the branch worked on for a project, in the repository context field "branchSelection_" + its label.
     */
    public void setMainProjectBranch(String technicalLabel, String branch) {
        RepositoryContext context = getRepositoryContext();
        if (context != null) {
            context.getFields().put("branchSelection_" + technicalLabel, branch); //$NON-NLS-1$
        }
    }

    /**
     * The branch recorded for a project; null when none.
     */
    public String getMainProjectBranch(String technicalLabel) {
        RepositoryContext context = getRepositoryContext();
        return context == null ? null : context.getFields().get("branchSelection_" + technicalLabel); //$NON-NLS-1$
    }

    /**
     * The id the admin server gave a project when it listed it: null, as no admin server lists the projects here.
     */
    public static String getCachedProjectId(String technicalLabel) {
        return null;
    }

    private static RepositoryContext getRepositoryContext() {
        return ProxyRepositoryFactory.getInstance().getRepositoryContext();
    }
}
