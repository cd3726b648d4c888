package org.talend.commandline.util;

import java.util.List;

import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

/**
 * Checks and saves the references of a project to other projects.
 */
public final class ProjectReferenceHelper {

    private ProjectReferenceHelper() {
    }

    /**
     * Returns true when the references of the project must not change now: no project is given, or one of
     * its items is locked, as a locked item may be edited against the references it was opened with.
     */
    public static boolean checkProjectStatus(Project project) throws Exception {
        if (project == null) {
            return true;
        }
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (!type.isResourceItem()) {
                continue;
            }
            for (IRepositoryViewObject object : factory.getAll(project, type)) {
                ERepositoryStatus status = factory.getStatus(object);
                if (status == ERepositoryStatus.LOCK_BY_USER || status == ERepositoryStatus.LOCK_BY_OTHER) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the references of the project with the given ones and saves the project.
     */
    public static void saveProjectReferenceSettings(Project project, List<ProjectReference> references) throws Exception {
        List<ProjectReference> projectReferences = project.getEmfProject().getReferencedProjects();
        projectReferences.clear();
        projectReferences.addAll(references);
        ProxyRepositoryFactory.getInstance().saveProject(project);
    }
}
