// Stand-in for the host studio's org.talend.core.model.general.Project (wrapper of a repository project).
package org.talend.core.model.general;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.language.ECodeLanguage;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.User;

/**
 * A project as the studio handles it: the stored EMF project with convenience getters.
 */
public class Project {

    private final org.talend.core.model.properties.Project project;

    public Project(org.talend.core.model.properties.Project project) {
        this.project = project;
    }

    /**
     * The folder name of a project: its name upper-cased, every character other than a letter, digit or
     * underscore replaced by an underscore. For example "my demo" gives "MY_DEMO".
     */
    public static String createTechnicalName(String name) {
        return name.trim().toUpperCase().replaceAll("[^A-Z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public org.talend.core.model.properties.Project getEmfProject() {
        return project;
    }

    public String getLabel() {
        return project.getLabel();
    }

    public String getTechnicalLabel() {
        return project.getTechnicalLabel();
    }

    public void setTechnicalLabel(String technicalLabel) {
        project.setTechnicalLabel(technicalLabel);
    }

    public String getDescription() {
        return project.getDescription();
    }

    public ECodeLanguage getLanguage() {
        return ECodeLanguage.getCodeLanguage(project.getLanguage());
    }

    public User getAuthor() {
        return project.getAuthor();
    }

    public boolean isLocal() {
        return project.isLocal();
    }

    public List<ProjectReference> getProjectReferenceList() {
        return getProjectReferenceList(false);
    }

    /**
     * The references of the project. The flag asks for every branch's references; a local project keeps only one
     * list, so both forms give it.
     */
    public List<ProjectReference> getProjectReferenceList(boolean allBranches) {
        return new ArrayList<ProjectReference>(project.getReferencedProjects());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Project && getTechnicalLabel() != null
                && getTechnicalLabel().equals(((Project) obj).getTechnicalLabel());
    }

    @Override
    public int hashCode() {
        return getTechnicalLabel() == null ? 0 : getTechnicalLabel().hashCode();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
