// Stand-in for the host studio's org.talend.core.repository.model.ProxyRepositoryFactory (the repository of the
// logged-on project, over the chosen repository provider).
package org.talend.core.repository.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.exception.WarningException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.Status;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;

/**
 * The repository as the plug-ins use it: hands each call on to the provider set by
 * {@link #setRepositoryFactoryFromProvider}, for the project logged on unless one is given.
 */
public final class ProxyRepositoryFactory implements IProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private IRepositoryFactory repositoryFactoryFromProvider;

    private ProxyRepositoryFactory() {
    }

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    public IRepositoryFactory getRepositoryFactoryFromProvider() {
        return repositoryFactoryFromProvider;
    }

    public void setRepositoryFactoryFromProvider(IRepositoryFactory repositoryFactoryFromProvider) {
        this.repositoryFactoryFromProvider = repositoryFactoryFromProvider;
    }

    private IRepositoryFactory getFactory() throws PersistenceException {
        if (repositoryFactoryFromProvider == null) {
            throw new PersistenceException("The repository is not initialized"); //$NON-NLS-1$
        }
        return repositoryFactoryFromProvider;
    }

    private static Project getCurrentProject() throws PersistenceException {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            throw new PersistenceException("No project is logged on"); //$NON-NLS-1$
        }
        return project;
    }

    public boolean isLocalConnectionProvider() throws PersistenceException {
        return getFactory().isLocalConnectionProvider();
    }

    /**
     * Checks that the provider can be used.
     */
    public void checkAvailability() throws PersistenceException, WarningException {
        // This only checks that a provider has been set, whereas the studio's
        // ProxyRepositoryFactory asks the provider itself to check that it can be used.
        getFactory();
    }

    public void initialize() throws PersistenceException {
        getFactory().initialize();
    }

    public RepositoryContext getRepositoryContext() {
        return (RepositoryContext) CorePlugin.getContext().getProperty("repositoryContext"); //$NON-NLS-1$
    }

    public Object getXmiResourceManager() {
        return repositoryFactoryFromProvider instanceof LocalRepositoryFactory
                ? ((LocalRepositoryFactory) repositoryFactoryFromProvider).getXmiResourceManager()
                : new XmiResourceManager();
    }

    public Project[] readProject() throws PersistenceException, BusinessException {
        return getFactory().readProject();
    }

    /**
     * Loads the projects of the repository.
     */
    public void initEmfProjectContent() throws PersistenceException {
        getFactory().readProject();
    }

    public org.talend.core.model.properties.Project getEmfProjectContent(String technicalLabel)
            throws PersistenceException {
        return getFactory().getEmfProjectContent(technicalLabel);
    }

    public Project createProject(Project project) throws PersistenceException {
        return getFactory().createProject(project);
    }

    public void saveProject(Project project) throws PersistenceException {
        getFactory().saveProject(project);
    }

    /**
     * Logs on to the project: from then on it is the current project.
     */
    public void logOnProject(Project project, IProgressMonitor monitor) throws LoginException, PersistenceException {
        // The monitor is ignored here, whereas the studio's version reports the log-on steps to
        // it.
        getFactory().logOnProject(project);
        ProjectManager.getInstance().setCurrentProject(project);
    }

    public void logOffProject() {
        if (repositoryFactoryFromProvider != null) {
            repositoryFactoryFromProvider.logOffProject();
        }
        ProjectManager.getInstance().setCurrentProject(null);
    }

    public void unloadResources() {
        if (repositoryFactoryFromProvider != null) {
            repositoryFactoryFromProvider.unloadResources();
        }
    }

    /**
     * Runs the unit in the calling thread. Unless the unit asks otherwise, the loaded items are read again afterwards.
     */
    public void executeRepositoryWorkUnit(RepositoryWorkUnit<?> workUnit) throws PersistenceException {
        // The unit runs directly here, whereas the studio's version passes it to the provider,
        // which runs it as an Eclipse workspace operation.
        workUnit.executeRun();
        if (!workUnit.isAvoidUnloadResources() && repositoryFactoryFromProvider instanceof LocalRepositoryFactory) {
            ((LocalRepositoryFactory) repositoryFactoryFromProvider).unloadUnlockedResources();
        }
    }

    public List<IRepositoryViewObject> getAll(ERepositoryObjectType type) throws PersistenceException {
        return getAll(getCurrentProject(), type, false);
    }

    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type) throws PersistenceException {
        return getAll(project, type, false);
    }

    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted)
            throws PersistenceException {
        return getFactory().getAll(project, type, withDeleted, false);
    }

    public List<IRepositoryViewObject> getAllVersion(String id) throws PersistenceException {
        return getFactory().getAllVersion(getCurrentProject(), id, null, null);
    }

    public List<IRepositoryViewObject> getAllVersion(String id, String folderPath, ERepositoryObjectType type)
            throws PersistenceException {
        return getFactory().getAllVersion(getCurrentProject(), id, folderPath, type);
    }

    public List<IRepositoryViewObject> getAllVersion(Project project, String id, boolean avoidSaveProject)
            throws PersistenceException {
        return getFactory().getAllVersion(project, id, null, null);
    }

    /**
     * The highest version of an item; null when there is none.
     */
    public IRepositoryViewObject getLastVersion(String id) throws PersistenceException {
        IRepositoryViewObject last = null;
        for (IRepositoryViewObject object : getAllVersion(id)) {
            if (last == null || VersionUtils.compareTo(object.getVersion(), last.getVersion()) > 0) {
                last = object;
            }
        }
        return last;
    }

    /**
     * The given version of an item; null when there is none.
     */
    public IRepositoryViewObject getSpecificVersion(String id, String version, boolean avoidSaveProject)
            throws PersistenceException {
        for (IRepositoryViewObject object : getAllVersion(id)) {
            if (object.getVersion().equals(version)) {
                return object;
            }
        }
        return null;
    }

    public RootContainer<String, IRepositoryViewObject> getMetadata(ERepositoryObjectType type)
            throws PersistenceException {
        return getFactory().getMetadata(getCurrentProject(), type);
    }

    public ERepositoryStatus getStatus(Item item) {
        return repositoryFactoryFromProvider == null ? ERepositoryStatus.DEFAULT
                : repositoryFactoryFromProvider.getStatus(item);
    }

    public ERepositoryStatus getStatus(IRepositoryViewObject object) {
        return getStatus(object.getProperty().getItem());
    }

    public String getNextId() throws PersistenceException {
        return getFactory().getNextId();
    }

    /**
     * Stores a new item in the current project, in the given folder path under its kind's folder.
     */
    public void create(Item item, IPath path) throws PersistenceException {
        getFactory().create(getCurrentProject(), item, path);
    }

    public void save(Item item) throws PersistenceException {
        getFactory().save(getCurrentProject(), item);
    }

    public void save(Property property) throws PersistenceException {
        save(property.getItem());
    }

    public void save(Project project, Property property) throws PersistenceException {
        getFactory().save(project, property.getItem());
    }

    public void deleteObjectPhysical(IRepositoryViewObject object) throws PersistenceException {
        getFactory().deleteObjectPhysical(getCurrentProject(), object);
    }

    /**
     * The documentation statuses of the current project.
     */
    public List<Status> getDocumentationStatus() throws PersistenceException {
        return new ArrayList<Status>(getCurrentProject().getEmfProject().getDocumentationStatus());
    }

    /**
     * The technical statuses of the current project.
     */
    public List<Status> getTechnicalStatus() throws PersistenceException {
        return new ArrayList<Status>(getCurrentProject().getEmfProject().getTechnicalStatus());
    }
}
