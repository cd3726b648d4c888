// Stand-in for the host studio's org.talend.core.services.IGITProviderService (Git-stored projects).
package org.talend.core.services;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.general.Project;

public interface IGITProviderService extends IService {

    /**
     * @return the registered service, or null
     */
    static IGITProviderService get() {
        return (IGITProviderService) GlobalServiceRegister.getDefault().getService(IGITProviderService.class);
    }

    String getDefaultBranch(Project project);

    boolean isGITProject(Project project) throws PersistenceException;
}
