// Stand-in for the host studio's org.talend.core.repository.utils.ProjectHelper (making new projects).
package org.talend.core.repository.utils;

import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;

/**
 * Makes the description of a new project.
 */
public final class ProjectHelper {

    private ProjectHelper() {
    }

    /**
     * A new local data-integration project (not stored yet) made with this product version, with its technical label made
     * from the name and the default statuses: technical DEV, TEST, PROD; documentation DRAFT, VALIDATED.
     *
     * @param language the code language name, e.g. "java"
     * @param author the author's login
     * @param authorPassword the author's password (kept by the remote repository only)
     * @param remote whether the project is for a remote repository
     */
    public static Project createProject(String name, String description, String language, String author,
            String authorPassword, boolean remote) {
        org.talend.core.model.properties.Project project = PropertiesFactory.eINSTANCE.createProject();
        project.setLabel(name);
        project.setTechnicalLabel(Project.createTechnicalName(name));
        project.setDescription(description);
        project.setLanguage(language);
        project.setType("DI"); //$NON-NLS-1$
        project.setLocal(!remote);
        project.setProductVersion(VersionUtils.getVersion());
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(author);
        project.setAuthor(user);
        addStatus(project.getTechnicalStatus(), "DEV", "development"); //$NON-NLS-1$ //$NON-NLS-2$
        addStatus(project.getTechnicalStatus(), "TEST", "testing"); //$NON-NLS-1$ //$NON-NLS-2$
        addStatus(project.getTechnicalStatus(), "PROD", "production"); //$NON-NLS-1$ //$NON-NLS-2$
        addStatus(project.getDocumentationStatus(), "DRAFT", "draft"); //$NON-NLS-1$ //$NON-NLS-2$
        addStatus(project.getDocumentationStatus(), "VALIDATED", "validated"); //$NON-NLS-1$ //$NON-NLS-2$
        return new Project(project);
    }

    private static void addStatus(java.util.List<Status> list, String code, String label) {
        Status status = PropertiesFactory.eINSTANCE.createStatus();
        status.setCode(code);
        status.setLabel(label);
        list.add(status);
    }
}
