// Stand-in for the host studio's org.talend.repository.items.importexport.handlers.ImportExportHandlersManager (imports items into the current project).
package org.talend.repository.items.importexport.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.RepositoryFileCodec;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.repository.ProjectManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

/**
 * Imports item files of the repository's own format (see {@link RepositoryFileCodec}) into the current project. An
 * item comes with the project described by the nearest <code>project.properties</code> file above it, if any.
 */
public class ImportExportHandlersManager {

    /**
     * Reads every item file of the source. A record is invalid when its file cannot be read, when its version is in
     * the project already and overwrite is off, or when another item of its kind has its label.
     */
    public List<ImportItem> populateImportingItems(ResourcesManager resourcesManager, boolean overwrite,
            IProgressMonitor monitor) throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Map<File, Project> projects = new HashMap<File, Project>();
        Map<ERepositoryObjectType, List<IRepositoryViewObject>> itemsByType = new HashMap<>();
        List<ImportItem> records = new ArrayList<ImportItem>();
        for (File file : resourcesManager.getFiles()) {
            if (!file.getName().endsWith("." + RepositoryFileCodec.ITEM_EXTENSION)) { //$NON-NLS-1$
                continue;
            }
            ImportItem record = new ImportItem(file);
            records.add(record);
            try {
                record.setItem(RepositoryFileCodec.readItem(file));
            } catch (PersistenceException e) {
                record.addError(e.getMessage());
                continue;
            }
            record.setItemProject(findProject(file.getParentFile(), projects));
            Property property = record.getItem().getProperty();
            if (!overwrite && factory.getSpecificVersion(property.getId(), property.getVersion(), true) != null) {
                record.addError("version " + property.getVersion() + " is in the project already"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            ERepositoryObjectType type = ERepositoryObjectType.getItemType(record.getItem());
            List<IRepositoryViewObject> sameKind = itemsByType.get(type);
            if (sameKind == null) {
                sameKind = factory.getAll(ProjectManager.getInstance().getCurrentProject(), type, true);
                itemsByType.put(type, sameKind);
            }
            for (IRepositoryViewObject object : sameKind) {
                if (object.getLabel().equalsIgnoreCase(property.getLabel()) && !object.getId().equals(property.getId())) {
                    record.addError("is the name of another item of the project"); //$NON-NLS-1$
                    break;
                }
            }
        }
        return records;
    }

    /**
     * Creates the valid records' items in the current project, replacing the same versions when overwrite is on.
     *
     * @param allRecords every record read from the source
     * @param destinationPath the folder path to put the items in; null for their own paths
     */
    public void importItemRecords(IProgressMonitor monitor, ResourcesManager resourcesManager, List<ImportItem> records,
            boolean overwrite, List<ImportItem> allRecords, IPath destinationPath) throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<String> failures = new ArrayList<String>();
        for (ImportItem record : records) {
            if (!record.isValid()) {
                continue;
            }
            Item item = record.getItem();
            Property property = item.getProperty();
            try {
                IRepositoryViewObject existing = factory.getSpecificVersion(property.getId(), property.getVersion(), true);
                if (existing != null) {
                    if (!overwrite) {
                        continue;
                    }
                    factory.deleteObjectPhysical(existing);
                }
                if (record.isRemoveProjectStatslog() && item instanceof ProcessItem
                        && ((ProcessItem) item).getProcess().getParameters() != null) {
                    for (ElementParameterType parameter : ((ProcessItem) item).getProcess().getParameters()
                            .getElementParameter()) {
                        if (EParameterName.STATANDLOG_USE_PROJECT_SETTINGS.getName().equals(parameter.getName())) {
                            parameter.setValue(Boolean.FALSE.toString());
                        }
                    }
                }
                factory.create(item, destinationPath != null ? destinationPath : new Path(item.getState().getPath()));
            } catch (PersistenceException e) {
                failures.add(record.getItemName() + " " + e.getMessage()); //$NON-NLS-1$
            }
        }
        if (!failures.isEmpty()) {
            throw new PersistenceException(String.join("\n", failures)); //$NON-NLS-1$
        }
    }

    /**
     * @return the project of the nearest <code>project.properties</code> file at or above the folder, read once per file
     */
    private static Project findProject(File folder, Map<File, Project> projects) throws PersistenceException {
        for (File current = folder; current != null; current = current.getParentFile()) {
            File projectFile = new File(current, RepositoryFileCodec.PROJECT_FILE);
            if (projectFile.isFile()) {
                Project project = projects.get(projectFile);
                if (project == null) {
                    project = RepositoryFileCodec.readProject(projectFile);
                    projects.put(projectFile, project);
                }
                return project;
            }
        }
        return null;
    }
}
