// Stand-in for the host studio's remote repository provider (the repository kept by the administration server).
package org.talend.core.repository.model;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * The repository of the administration server. This installation has no administration server: every request fails
 * with a {@link PersistenceException} naming the server's URL (the connection's "url" field).
 */
class RemoteRepositoryFactory implements IRepositoryFactory {

    private static PersistenceException unreachable() {
        RepositoryContext context = ProxyRepositoryFactory.getInstance().getRepositoryContext();
        String url = context == null ? null : context.getFields().get("url"); //$NON-NLS-1$
        return new PersistenceException("Cannot reach the administration server " + url //$NON-NLS-1$
                + ": no administration server is available to this installation"); //$NON-NLS-1$
    }

    public String getId() {
        return "remote"; //$NON-NLS-1$
    }

    public boolean isLocalConnectionProvider() {
        return false;
    }

    public void initialize() throws PersistenceException {
        throw unreachable();
    }

    public Project[] readProject() throws PersistenceException {
        throw unreachable();
    }

    public Project createProject(Project project) throws PersistenceException {
        throw unreachable();
    }

    public void saveProject(Project project) throws PersistenceException {
        throw unreachable();
    }

    public void logOnProject(Project project) throws PersistenceException {
        throw unreachable();
    }

    public void logOffProject() {
    }

    public org.talend.core.model.properties.Project getEmfProjectContent(String technicalLabel)
            throws PersistenceException {
        throw unreachable();
    }

    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException {
        throw unreachable();
    }

    public List<IRepositoryViewObject> getAllVersion(Project project, String id, String folderPath,
            ERepositoryObjectType type) throws PersistenceException {
        throw unreachable();
    }

    public RootContainer<String, IRepositoryViewObject> getMetadata(Project project, ERepositoryObjectType type)
            throws PersistenceException {
        throw unreachable();
    }

    public void create(Project project, Item item, IPath path) throws PersistenceException {
        throw unreachable();
    }

    public void save(Project project, Item item) throws PersistenceException {
        throw unreachable();
    }

    public void deleteObjectPhysical(Project project, IRepositoryViewObject object) throws PersistenceException {
        throw unreachable();
    }

    public ERepositoryStatus getStatus(Item item) {
        return ERepositoryStatus.READ_ONLY;
    }

    public String getNextId() throws PersistenceException {
        throw unreachable();
    }

    public void unloadResources() {
    }
}
