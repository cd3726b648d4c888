/*
 * Extends the local repository factory so that folder content is read from already loaded
 * FolderItem children when possible, and so that the unload methods leave resources loaded.
 * getFolder first asks the project's folder helper for a folder item by the type's folder name,
 * and falls back to the parent only when none is found. getSerializableFromFolder walks that
 * item's children. It resolves proxy properties against the XMI resource set, collects matching
 * repository objects into a VersionList and drops children that have no property or no resource.
 * IFolder inputs and folder items with no children go to the parent implementation.
 */
package org.talend.commandline.repository;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.data.container.Container;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryObject;
import org.talend.core.repository.model.FolderHelper;
import org.talend.core.repository.model.VersionList;
import org.talend.repository.localprovider.model.LocalRepositoryFactory;

/**
 * Local repository factory for the command line: reads folder content from the loaded folder items
 * and keeps resources loaded (the unload methods do nothing).
 */
public class CommandlineLocalRepositoryFactory extends LocalRepositoryFactory {
	
	private static Logger log = Logger.getLogger(CommandlineLocalRepositoryFactory.class);
	
	/**
	 * Delegates unchanged to the parent implementation.
	 */
	@Override
	protected <K, T> void addFolderMembers(Project project, ERepositoryObjectType type, Container<K, T> toReturn,
	        Object objectFolder, boolean onlyLastVersion, boolean... options) throws PersistenceException {
		super.addFolderMembers(project, type, toReturn, objectFolder, onlyLastVersion, options);
	}

	@Override
	protected List<IRepositoryViewObject> getSerializableFromFolder(Project project, Object folder, String id,
			ERepositoryObjectType type, boolean allVersion, boolean searchInChildren,
			boolean withDeleted, boolean avoidSaveProject, boolean... recursiveCall)
			throws PersistenceException {
		// allVersion decides whether the list keeps every version or only the latest of each item.
		// The same list is returned empty when folder is null.
		VersionList list = new VersionList(allVersion);
		if (folder != null) {
			FolderItem currentFolderItem = null;
			// Workspace folders are left to the parent implementation.
			if (folder instanceof IFolder) {
				return super.getSerializableFromFolder(project, folder, id, type, allVersion, searchInChildren,
						withDeleted, avoidSaveProject, recursiveCall);
			} 
			currentFolderItem = (FolderItem) folder;
			// A folder item with no loaded children also goes to the parent, so an empty in-memory
			// folder does not by itself produce an empty result.
			if (currentFolderItem.getChildren().isEmpty()) {
				return super.getSerializableFromFolder(project, folder, id, type, allVersion, searchInChildren,
						withDeleted, avoidSaveProject, recursiveCall);
			}
			
			List<String> propertyFounds = new ArrayList<String>();
			List<String> folderNamesFounds = new ArrayList<String>();
			List<Item> toRemoveFromFolder = new ArrayList<Item>();
			if (currentFolderItem != null) {
				// Iterates over a copy because proxy resolution and pruning change
				// currentFolderItem's children while the loop runs.
				for (Item curItem : new ArrayList<Item>(currentFolderItem.getChildren())) {

					Property property;
					property = curItem.getProperty();

					if (property != null) {
						// Subfolders are read only when searchInChildren is set, and the recursive
						// call passes true for both searchInChildren and recursiveCall. When
						// searchInChildren is false, folder children match neither branch and stay
						// in the folder without being listed.
						if (curItem instanceof FolderItem && searchInChildren) {
							folderNamesFounds.add(curItem.getProperty().getLabel());
							list.addAll(getSerializableFromFolder(project, curItem, id, type, allVersion, true,
									withDeleted, avoidSaveProject, true));
							continue;
						} else if (!(curItem instanceof FolderItem)) {

							// resolve proxy properties and register them in the current folder
							if (property.eResource() == null) {
								// A property with no resource is treated as an unresolved proxy.
								// When resolving yields a property bound to a resource, the child
								// entry is swapped for the resolved item so the folder holds the
								// loaded one.
								property = (Property) EcoreUtil.resolve(property, xmiResourceManager.resourceSet);
								if (property != null) {
									if (property.eResource() != null) {
										currentFolderItem.getChildren().remove(curItem);
										currentFolderItem.getChildren().add(property.getItem());
									}
								}
							}

							if (property.eResource() != null) {
								// A null id matches every item, and deleted items are added only
								// when withDeleted is set. The resource file name is recorded
								// whether or not the item matched.
								if (id == null || property.getId().equals(id)) {
									if (withDeleted || !property.getItem().getState().isDeleted()) {
										list.add(new RepositoryObject(property));
									}
								}
								propertyFounds.add(property.eResource().getURI().lastSegment());
							} else {
								// invalid/corrupted item
								toRemoveFromFolder.add(curItem);
								continue;
							}

							// Each kept non-folder item gets this folder as its parent and has its
							// path added to the history, even when it did not match id.
							property.getItem().setParent(currentFolderItem);
							addToHistory(id, type, property.getItem().getState().getPath());
						}

					} else {
						// item without property, drop it from the folder
						toRemoveFromFolder.add(curItem);
					}
				}

				// Removal waits until after the loop, and it changes the folder item itself, not
				// just the returned list.
				if (toRemoveFromFolder.size() != 0) { // there is something to
														// clean
					currentFolderItem.getChildren().removeAll(toRemoveFromFolder);
				}
				return list;
			}
		}

		return list;
	}

	/**
	 * The unload methods are no-ops, so loaded resources stay in the resource set.
	 */
	public void unloadUnlockedResources() {
	}

	public void unloadResources(Property property) {
	}

	public void unloadResources(String uriString) {
	}

	private IProject getPhysicalProject(Project project) throws PersistenceException {
		return ResourceUtils.getProject(project);
	}
	
	/**
	 * Prefers the in-memory folder item found under the type's folder name. A type whose folder
	 * the helper does not know gets the parent's result instead.
	 */
	@Override
	protected Object getFolder(Project project, ERepositoryObjectType repositoryObjectType) throws PersistenceException {
        FolderHelper folderHelper = getFolderHelper(project.getEmfProject());
        String path = ERepositoryObjectType.getFolderName(repositoryObjectType);
	    FolderItem item = folderHelper.getFolder(path);
	    if(item==null) {
	    	return super.getFolder(project, repositoryObjectType);
	    }else {
	    	return item;
	    }
	}

}
