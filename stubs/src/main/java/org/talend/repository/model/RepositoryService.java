// Stand-in for the host studio's repository service (the implementation of IRepositoryService).
package org.talend.repository.model;

import java.util.List;

import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ui.login.LoginHelper;

/**
 * The repository plug-in's service over {@link ProxyRepositoryFactory} and {@link LoginHelper}.
 */
public class RepositoryService implements IRepositoryService {

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }

    public List<String> getProjectBranch(Project project, boolean onlyLocalIfPossible) {
        return LoginHelper.getInstance().getProjectBranches(project, onlyLocalIfPossible);
    }
}
