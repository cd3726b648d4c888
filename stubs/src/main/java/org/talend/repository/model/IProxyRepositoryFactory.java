// Stand-in for the host studio's org.talend.repository.model.IProxyRepositoryFactory (the repository as the
// plug-ins use it).
package org.talend.repository.model;

import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.RepositoryWorkUnit;

/**
 * The repository of the logged-on project.
 */
public interface IProxyRepositoryFactory {

    /**
     * Runs the unit in the calling thread.
     */
    void executeRepositoryWorkUnit(RepositoryWorkUnit<?> workUnit) throws PersistenceException;

    void saveProject(Project project) throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted)
            throws PersistenceException;

    List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException;

    void save(Item item) throws PersistenceException;

    IRepositoryViewObject getLastVersion(String id) throws PersistenceException;
}
