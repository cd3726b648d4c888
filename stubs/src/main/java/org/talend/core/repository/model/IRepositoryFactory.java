// Stand-in for the host studio's org.talend.core.repository.model.IRepositoryFactory (a repository provider: local
// workspace or remote server).
package org.talend.core.repository.model;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * A repository provider, as {@link ProxyRepositoryFactory} drives it.
 */
public interface IRepositoryFactory {

    /**
     * The provider id ("local" or "remote").
     */
    String getId();

    boolean isLocalConnectionProvider();

    void initialize() throws PersistenceException;

    Project[] readProject() throws PersistenceException;

    Project createProject(Project project) throws PersistenceException;

    void saveProject(Project project) throws PersistenceException;

    void logOnProject(Project project) throws LoginException, PersistenceException;

    void logOffProject();

    org.talend.core.model.properties.Project getEmfProjectContent(String technicalLabel) throws PersistenceException;

    /**
     * The item versions of a kind in a project: the last version of each item, or all versions.
     */
    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException;

    /**
     * Every version of an item, searched in the given kind (every kind when null) and folder path (anywhere when null).
     */
    List<IRepositoryViewObject> getAllVersion(Project project, String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException;

    /**
     * The folder tree of a kind with the last version of each item as members.
     */
    RootContainer<String, IRepositoryViewObject> getMetadata(Project project, ERepositoryObjectType type)
            throws PersistenceException;

    /**
     * Stores a new item in the project, in the folder path under its kind's folder.
     */
    void create(Project project, Item item, IPath path) throws PersistenceException;

    /**
     * Stores an item version; a version not stored yet gets a file of its own, the earlier versions stay.
     */
    void save(Project project, Item item) throws PersistenceException;

    void deleteObjectPhysical(Project project, IRepositoryViewObject object) throws PersistenceException;

    ERepositoryStatus getStatus(Item item);

    String getNextId() throws PersistenceException;

    void unloadResources();
}
