// Stand-in for the host studio's org.talend.repository.model.IRepositoryService (the repository plug-in's service).
package org.talend.repository.model;

import java.util.List;

import org.talend.core.IService;
import org.talend.core.model.general.Project;

/**
 * The repository plug-in's service.
 */
public interface IRepositoryService extends IService {

    IProxyRepositoryFactory getProxyRepositoryFactory();

    /**
     * The branches of a project under version control; null for a project that is not.
     */
    List<String> getProjectBranch(Project project, boolean onlyLocalIfPossible);
}
