// Stand-in for the host studio's org.talend.core.repository.utils.XmiResourceManager (loads and saves repository
// resources).
package org.talend.core.repository.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.Property;

/**
 * Keeps the loaded repository files as EMF resources of one resource set: a project in the resource of its
 * {@code project.properties} file, an item version's property in the resource of its item file (see
 * {@link RepositoryFileCodec}). The resource URIs are file URIs.
 */
public class XmiResourceManager {

    public ResourceSet resourceSet = new ResourceSetImpl();

    private final Map<String, Project> projects = new HashMap<String, Project>();

    /**
     * The project kept in the given workspace project, loaded once; null when the folder has no project file.
     */
    public Project loadProject(IProject project) throws PersistenceException {
        return loadProject(project.getLocation().toFile());
    }

    /**
     * The project kept in the given folder, loaded once (until {@link #unloadResources()}), with its referenced
     * projects loaded from the sibling folders; null when the folder has no project file. A reference to a project
     * that is not in the workspace keeps a bare project with no resource.
     */
    public Project loadProject(File projectFolder) throws PersistenceException {
        String key = projectFolder.getAbsolutePath();
        Project project = projects.get(key);
        if (project != null) {
            return project;
        }
        File file = new File(projectFolder, RepositoryFileCodec.PROJECT_FILE);
        if (!file.isFile()) {
            return null;
        }
        project = RepositoryFileCodec.readProject(file);
        attach(project, file);
        projects.put(key, project);
        for (ProjectReference reference : project.getReferencedProjects()) {
            String label = reference.getReferencedProject().getTechnicalLabel();
            Project referenced = label == null ? null : loadProject(new File(projectFolder.getParentFile(), label));
            if (referenced != null) {
                reference.setReferencedProject(referenced);
            }
        }
        return project;
    }

    /**
     * Writes a new project's file into the given folder and keeps the project as loaded.
     */
    public void createProject(Project project, File projectFolder) throws PersistenceException {
        File file = new File(projectFolder, RepositoryFileCodec.PROJECT_FILE);
        RepositoryFileCodec.writeProject(project, file);
        attach(project, file);
        projects.put(projectFolder.getAbsolutePath(), project);
    }

    public void saveProject(Project project) throws PersistenceException {
        File file = getFile(project);
        if (file == null) {
            throw new PersistenceException(
                    "Project " + project.getTechnicalLabel() + " is not loaded"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        RepositoryFileCodec.writeProject(project, file);
    }

    /**
     * An item version read from its file, its property attached to the file's resource.
     */
    public Item loadItem(File file) throws PersistenceException {
        Item item = RepositoryFileCodec.readItem(file);
        attach(item.getProperty(), file);
        return item;
    }

    /**
     * Writes the item to the given file and attaches its property to that file's resource (leaving the one it had).
     */
    public void saveItem(Item item, File file) throws PersistenceException {
        RepositoryFileCodec.writeItem(item, file);
        Resource old = item.getProperty().eResource();
        if (old == null || !old.getURI().equals(toURI(file))) {
            attach(item.getProperty(), file);
            if (old != null && old.getContents().isEmpty()) {
                resourceSet.getResources().remove(old);
            }
        }
    }

    /**
     * The file of a loaded object (a property or a project); null when it has no resource.
     */
    public File getFile(EObject object) {
        Resource resource = object.eResource();
        return resource == null ? null : new File(resource.getURI().toFileString());
    }

    /**
     * The resource holding an item's content, from its property's resource: both are kept in the same file.
     */
    public URI getItemResourceURI(URI propertyResourceURI, String itemExtension) {
        return propertyResourceURI;
    }

    /**
     * Drops the resource of a property (its object stays as it is, without resource).
     */
    public void unloadResource(Property property) {
        Resource resource = property.eResource();
        if (resource != null) {
            resource.getContents().clear();
            resourceSet.getResources().remove(resource);
        }
    }

    /**
     * Forgets every loaded resource and project: later loads read the files again.
     */
    public void unloadResources() {
        projects.clear();
        resourceSet.getResources().clear();
    }

    private void attach(EObject object, File file) {
        Resource resource = new ResourceImpl(toURI(file));
        resourceSet.getResources().add(resource);
        resource.getContents().add(object);
    }

    private static URI toURI(File file) {
        return URI.createFileURI(file.getAbsolutePath());
    }
}
