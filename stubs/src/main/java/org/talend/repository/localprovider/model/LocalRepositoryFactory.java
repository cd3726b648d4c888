// Stand-in for the host studio's org.talend.repository.localprovider.model.LocalRepositoryFactory (the repository kept
// in the workspace folder).
package org.talend.repository.localprovider.model;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.data.container.Container;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryObject;
import org.talend.core.repository.model.FolderHelper;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.VersionList;
import org.talend.core.repository.utils.RepositoryFileCodec;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;

/**
 * The local repository: a project is a folder of the workspace (the {@code -data} folder) holding its
 * {@code project.properties} file and one folder per item kind; each item version is one file in its kind's folder or a
 * sub-folder of it (see {@link RepositoryFileCodec}). Loaded items are kept until the resources are unloaded, so the
 * same item version is the same object between two listings.
 */
public class LocalRepositoryFactory implements IRepositoryFactory {

    /** The nature the workspace project description of a repository project names. */
    public static final String TALEND_NATURE = "org.talend.core.talendnature"; //$NON-NLS-1$

    protected XmiResourceManager xmiResourceManager = new XmiResourceManager();

    /** Loaded items by the absolute path of their file. */
    private final Map<String, Item> loadedItems = new HashMap<String, Item>();

    public String getId() {
        return "local"; //$NON-NLS-1$
    }

    public boolean isLocalConnectionProvider() {
        return true;
    }

    public void initialize() throws PersistenceException {
        File workspace = getWorkspaceFolder();
        if (!workspace.isDirectory() && !workspace.mkdirs()) {
            throw new PersistenceException("Cannot create the workspace " + workspace); //$NON-NLS-1$
        }
    }

    public Project[] readProject() throws PersistenceException {
        List<Project> projects = new ArrayList<Project>();
        File[] folders = getWorkspaceFolder().listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                org.talend.core.model.properties.Project project = xmiResourceManager.loadProject(folder);
                if (project != null) {
                    projects.add(new Project(project));
                }
            }
        }
        return projects.toArray(new Project[projects.size()]);
    }

    /**
     * Creates the project's folder with its workspace project description and its project file.
     */
    public Project createProject(Project project) throws PersistenceException {
        File folder = getProjectFolder(project.getEmfProject());
        if (new File(folder, RepositoryFileCodec.PROJECT_FILE).exists()) {
            throw new PersistenceException("Project " + project.getTechnicalLabel() + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        folder.mkdirs();
        String description = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n" //$NON-NLS-1$
                + "\t<name>" + project.getTechnicalLabel() + "</name>\n\t<natures>\n" //$NON-NLS-1$ //$NON-NLS-2$
                + "\t\t<nature>" + TALEND_NATURE + "</nature>\n\t</natures>\n</projectDescription>\n"; //$NON-NLS-1$ //$NON-NLS-2$
        try {
            Files.write(new File(folder, ".project").toPath(), description.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        } catch (IOException e) {
            throw new PersistenceException("Cannot create project " + project.getTechnicalLabel(), e); //$NON-NLS-1$
        }
        xmiResourceManager.createProject(project.getEmfProject(), folder);
        return project;
    }

    public void saveProject(Project project) throws PersistenceException {
        xmiResourceManager.saveProject(project.getEmfProject());
    }

    public void logOnProject(Project project) throws LoginException, PersistenceException {
        if (!new File(getProjectFolder(project.getEmfProject()), RepositoryFileCodec.PROJECT_FILE).isFile()) {
            throw new LoginException("Project " + project.getTechnicalLabel() + " is not in the workspace " //$NON-NLS-1$ //$NON-NLS-2$
                    + getWorkspaceFolder());
        }
    }

    public void logOffProject() {
        unloadResources();
    }

    public org.talend.core.model.properties.Project getEmfProjectContent(String technicalLabel)
            throws PersistenceException {
        org.talend.core.model.properties.Project project = xmiResourceManager
                .loadProject(new File(getWorkspaceFolder(), technicalLabel));
        if (project == null) {
            throw new PersistenceException("Project " + technicalLabel + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return project;
    }

    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException {
        if (!type.isResourceItem()) {
            return new ArrayList<IRepositoryViewObject>();
        }
        return getSerializableFromFolder(project, getFolder(project, type), null, type, allVersions, true, withDeleted,
                false);
    }

    public List<IRepositoryViewObject> getAllVersion(Project project, String id, String folderPath,
            ERepositoryObjectType type) throws PersistenceException {
        List<IRepositoryViewObject> result = new ArrayList<IRepositoryViewObject>();
        for (ERepositoryObjectType kind : type == null ? ERepositoryObjectType.values()
                : new ERepositoryObjectType[] { type }) {
            if (kind.isResourceItem()) {
                Object folder = getFolder(project, kind);
                if (folderPath != null && !folderPath.isEmpty()) {
                    folder = toFolder(project, folder).getFolder(folderPath);
                }
                result.addAll(getSerializableFromFolder(project, folder, id, kind, true, folderPath == null, true, false));
            }
        }
        return result;
    }

    public RootContainer<String, IRepositoryViewObject> getMetadata(Project project, ERepositoryObjectType type)
            throws PersistenceException {
        RootContainer<String, IRepositoryViewObject> root = new RootContainer<String, IRepositoryViewObject>();
        if (type.isResourceItem()) {
            addFolderMembers(project, type, root, getFolder(project, type), true);
        }
        return root;
    }

    /**
     * Stores a new item. Its id and version default to a new id and 0.1; no other item of its kind may have its label.
     */
    public void create(Project project, Item item, IPath path) throws PersistenceException {
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(item);
        if (type == null || !type.isResourceItem()) {
            throw new PersistenceException("Items of this kind are not kept: " + item); //$NON-NLS-1$
        }
        Property property = item.getProperty();
        if (property.getId() == null) {
            property.setId(getNextId());
        }
        if (property.getVersion() == null) {
            property.setVersion("0.1"); //$NON-NLS-1$
        }
        for (IRepositoryViewObject object : getAll(project, type, true, false)) {
            if (object.getLabel().equalsIgnoreCase(property.getLabel()) && !object.getId().equals(property.getId())) {
                throw new PersistenceException("An item named " + property.getLabel() + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        String relative = path == null ? "" : path.makeRelative().removeTrailingSeparator().toString(); //$NON-NLS-1$
        item.getState().setPath(relative);
        File file = RepositoryFileCodec.getItemFile(getProjectFolder(project.getEmfProject()), item);
        if (file.exists()) {
            throw new PersistenceException("Item " + property.getLabel() + " " + property.getVersion() //$NON-NLS-1$ //$NON-NLS-2$
                    + " already exists"); //$NON-NLS-1$
        }
        xmiResourceManager.saveItem(item, file);
        loadedItems.put(file.getAbsolutePath(), item);
    }

    /**
     * Writes the item to the file of its label and version, in the folder it was loaded from. When its version changed
     * since, the earlier version's file stays (and is read again when listed); when only its label changed, the
     * earlier file is removed. An item never stored is created.
     */
    public void save(Project project, Item item) throws PersistenceException {
        Property property = item.getProperty();
        File current = xmiResourceManager.getFile(property);
        if (current == null) {
            create(project, item, new org.eclipse.core.runtime.Path(item.getState().getPath()));
            return;
        }
        File target = new File(current.getParentFile(), RepositoryFileCodec.getItemFileName(property));
        xmiResourceManager.saveItem(item, target);
        if (!target.equals(current)) {
            loadedItems.remove(current.getAbsolutePath());
            loadedItems.put(target.getAbsolutePath(), item);
            String name = current.getName();
            String oldVersion = name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.'));
            if (oldVersion.equals(property.getVersion())) {
                current.delete();
            }
        }
    }

    public void deleteObjectPhysical(Project project, IRepositoryViewObject object) throws PersistenceException {
        Property property = object.getProperty();
        File file = xmiResourceManager.getFile(property);
        if (file == null || !file.delete()) {
            throw new PersistenceException("Cannot delete " + object.getLabel() + " " + object.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        loadedItems.remove(file.getAbsolutePath());
        xmiResourceManager.unloadResource(property);
    }

    /**
     * DELETED for an item in the recycle bin, READ_ONLY for an item of another project than the current one (a
     * referenced project), DEFAULT otherwise: the local repository has no locks.
     */
    public ERepositoryStatus getStatus(Item item) {
        if (item.getState().isDeleted()) {
            return ERepositoryStatus.DELETED;
        }
        Project current = ProjectManager.getInstance().getCurrentProject();
        File file = xmiResourceManager.getFile(item.getProperty());
        if (current != null && file != null
                && !file.getAbsolutePath().startsWith(getProjectFolder(current.getEmfProject()).getAbsolutePath()
                        + File.separator)) {
            return ERepositoryStatus.READ_ONLY;
        }
        return ERepositoryStatus.DEFAULT;
    }

    public String getNextId() {
        return EcoreUtil.generateUUID();
    }

    public void unloadResources() {
        loadedItems.clear();
        xmiResourceManager.unloadResources();
    }

    /**
     * Forgets the loaded items (they are read again when listed); the projects stay loaded.
     */
    public void unloadUnlockedResources() {
        loadedItems.clear();
    }

    public XmiResourceManager getXmiResourceManager() {
        return xmiResourceManager;
    }

    public FolderHelper getFolderHelper(org.talend.core.model.properties.Project project) {
        return new FolderHelper(getProjectFolder(project));
    }

    /**
     * The folder of a kind in a project, as a workspace folder.
     */
    protected Object getFolder(Project project, ERepositoryObjectType type) throws PersistenceException {
        return ResourceUtils.getProject(project).getFolder(ERepositoryObjectType.getFolderName(type));
    }

    /**
     * Adds the last version (or every version) of each item in the folder as members of the container, and each
     * sub-folder as a sub-container filled the same way. Items in the recycle bin are included.
     */
    @SuppressWarnings("unchecked")
    protected <K, T> void addFolderMembers(Project project, ERepositoryObjectType type, Container<K, T> toReturn,
            Object objectFolder, boolean onlyLastVersion, boolean... options) throws PersistenceException {
        IFolder folder = toFolder(project, objectFolder);
        File[] subFolders = toFile(folder).listFiles(File::isDirectory);
        if (subFolders != null) {
            Arrays.sort(subFolders);
            for (File subFolder : subFolders) {
                Container<K, T> container = toReturn.addSubContainer(subFolder.getName());
                addFolderMembers(project, type, container, folder.getFolder(subFolder.getName()), onlyLastVersion);
            }
        }
        for (IRepositoryViewObject object : getSerializableFromFolder(project, objectFolder, null, type, !onlyLastVersion,
                false, true, true)) {
            toReturn.addMember((T) object);
        }
    }

    /**
     * The item versions in a folder (a workspace folder or a folder item), and in its sub-folders when asked:
     * those of the given id (any id when null), without those in the recycle bin unless asked, the last version of
     * each item unless all versions are asked. An item file that cannot be read is reported and left out.
     */
    protected List<IRepositoryViewObject> getSerializableFromFolder(Project project, Object folder, String id,
            ERepositoryObjectType type, boolean allVersion, boolean searchInChildren, boolean withDeleted,
            boolean avoidSaveProject, boolean... recursiveCall) throws PersistenceException {
        VersionList list = new VersionList(allVersion);
        IFolder workspaceFolder = toFolder(project, folder);
        File[] files = toFile(workspaceFolder).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (searchInChildren) {
                    list.addAll(getSerializableFromFolder(project, workspaceFolder.getFolder(file.getName()), id, type,
                            allVersion, true, withDeleted, avoidSaveProject, true));
                }
            } else if (file.getName().endsWith("." + RepositoryFileCodec.ITEM_EXTENSION)) { //$NON-NLS-1$
                Item item = loadItem(file);
                if (item != null && (id == null || id.equals(item.getProperty().getId()))
                        && (withDeleted || !item.getState().isDeleted())) {
                    list.add(new RepositoryObject(item.getProperty(), type));
                }
            }
        }
        return list;
    }

    /**
     * Would record the folder an item was found in; nothing reads such a record here, so none is kept.
     */
    protected void addToHistory(String id, ERepositoryObjectType type, String path) {
        // see the comment
    }

    private Item loadItem(File file) {
        String key = file.getAbsolutePath();
        Item item = loadedItems.get(key);
        if (item == null) {
            try {
                item = xmiResourceManager.loadItem(file);
                loadedItems.put(key, item);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        return item;
    }

    /**
     * The workspace folder of a folder given as a workspace folder or as a folder item (whose state path is its path
     * in the project).
     */
    private static IFolder toFolder(Project project, Object folder) throws PersistenceException {
        if (folder instanceof FolderItem) {
            return ResourceUtils.getProject(project).getFolder(((FolderItem) folder).getState().getPath());
        }
        return (IFolder) folder;
    }

    private static File toFile(IFolder folder) {
        return folder.getLocation().toFile();
    }

    private File getProjectFolder(org.talend.core.model.properties.Project project) {
        return new File(getWorkspaceFolder(), project.getTechnicalLabel());
    }

    private static File getWorkspaceFolder() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
    }
}
