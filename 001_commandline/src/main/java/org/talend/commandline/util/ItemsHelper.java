/*
 * Runs command-line repository operations on the items of the current project: importing from a
 * folder or zip, exporting, deleting, raising item versions and Maven versions, and changing
 * status codes. Most operations first select items through filterItems, which walks every resource
 * type, applies an ItemFilter through filterAcceptItem and drops built-in routines and system SQL
 * patterns unless told to keep them. Data-quality items go to a separate item service when the
 * static initializer found one, and all other items go through the proxy repository factory.
 * Version, Maven version and status changes run inside Eclipse workspace operations scheduled on
 * the workspace root. Import merges project settings into the current project before the items
 * themselves are imported.
 */
package org.talend.commandline.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.util.EList;
import org.talend.commandline.client.filter.GroupFilter;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.client.filter.NotFilter;
import org.talend.commandline.client.filter.VersionFilter;
import org.talend.commandline.filter.ItemFilterAcceptSwitch;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceOption;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.Version;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ITDQItemService;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.ImplicitContextSettings;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobDocumentationItem;
import org.talend.core.model.properties.JobletDocumentationItem;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.properties.StatAndLogsSettings;
import org.talend.core.model.properties.Status;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.designer.core.ui.projectsetting.ElementParameter2ParameterType;
import org.talend.designer.core.ui.projectsetting.ProjectSettingManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.items.importexport.handlers.ImportExportHandlersManager;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.items.importexport.ui.managers.ResourcesManagerFactory;
import org.talend.repository.items.importexport.wizard.models.ImportNodesBuilder;
import org.talend.repository.local.ExportItemUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNodeUtilities;
import org.talend.repository.ui.properties.StatusHelper;
import org.talend.repository.utils.MavenVersionUtils;

public class ItemsHelper {

    /**
     * Project type compared by the static initializer; when the open project has this type, the
     * item service is never assigned.
     */
    public static final String PROJECT_TYPE_DI = "DI";

    /**
     * Receives every populated record of an import through addItems; its getAllImportItemRecords
     * result is passed to importItemRecords next to the records actually chosen for import.
     */
    private final ImportNodesBuilder nodesBuilder;

    /**
     * Stays null for a project of type PROJECT_TYPE_DI or when no ITDQItemService is registered;
     * every branch that routes data-quality items elsewhere checks it first, so with null those
     * items take the regular repository path.
     */
    private static ITDQItemService itemService;

    public ItemsHelper() {
        nodesBuilder = new ImportNodesBuilder();
    }

    static {
        // Evaluated once when the class is loaded, so the project open at that moment decides for
        // the whole run whether the item service is used. The repositoryContext property may hold
        // an EMF Project, a general Project wrapping one, or a RepositoryContext whose project
        // wraps one, and each is reduced to the EMF project so its type can be read.
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        boolean isDI = false;
        Object property = ctx.getProperty("repositoryContext");
        if (property != null) {
            Project project = null;
            if (property instanceof Project) {
                project = (Project) property;
            } else if (property instanceof org.talend.core.model.general.Project) {
                project = ((org.talend.core.model.general.Project) property).getEmfProject();
            } else if (property instanceof RepositoryContext) {
                final RepositoryContext repositoryContext = (RepositoryContext) property;
                if (repositoryContext != null) {
                    if (repositoryContext.getProject() != null) {
                        project = repositoryContext.getProject().getEmfProject();
                    }
                }
            }

            if (project != null && PROJECT_TYPE_DI.equals(project.getType())) {
                isDI = true;
            }
        }
        // A project of any other type, and also a missing or unrecognized context property, gets
        // the service whenever it is registered.
        if (!isDI && GlobalServiceRegister.getDefault().isServiceRegistered(ITDQItemService.class)) {
            itemService = (ITDQItemService) GlobalServiceRegister.getDefault().getService(ITDQItemService.class);
        }
    }

    /**
     *
     * Import items to current project.
     *
     * @param jobHandler
     * @param sourcePath
     * @param itemFilter
     * @param overwrite
     * @param importRefProject: will import referenced project settings.
     * @param importImplicit : will import implicit context settings.
     * @throws Exception
     */
    public List<String> importItems(final String sourcePath, final ItemFilter itemFilter, final boolean overwrite, final boolean importStatus,
            final boolean importStatsLogs, final boolean importRefproject, final boolean importImplicit, final JobHandler jobHandler)
            throws Exception {
        // The importation option is set only for the length of the import and is removed in the
        // finally block, so an import that throws does not leave it set for later reads through
        // EmfResourcesFactoryReader.
        final ResourceOption importOption = ResourceOption.ITEM_IMPORTATION;
        try {
            EmfResourcesFactoryReader.INSTANCE.addOption(importOption);
            return doImportItems(sourcePath, itemFilter, overwrite, importStatus, importStatsLogs, importRefproject, importImplicit,
                    jobHandler);
        } finally {
            EmfResourcesFactoryReader.INSTANCE.removOption(importOption);
        }

    }

    /**
     * Returns the messages of records that passed the filter but were invalid; the valid records
     * are imported regardless of these messages. Records are filtered, data-quality items are
     * handed to the item service, project settings are merged when any settings flag asks for it,
     * and the remaining records are imported in one call.
     */
    private List<String> doImportItems(final String sourcePath, final ItemFilter itemFilter, final boolean overwrite, final boolean importStatus,
            final boolean importStatsLogs, final boolean importRefproject, final boolean importImplicit, final JobHandler jobHandler)
            throws Exception {
        java.io.File sourceFile = new java.io.File(sourcePath);
        // A missing path fails before any temporary directory is created or anything in the
        // repository changes.
        if (!sourceFile.exists()) {
            throw new FileNotFoundException(sourcePath);
        }
        // A zip file is unpacked into a new temporary directory, which is imported as a folder and
        // deleted afterwards.
        if (sourceFile.isFile() && sourceFile.getName().toLowerCase().endsWith(".zip")) {
            Path tempDirWithPrefix = Files.createTempDirectory("importitems");
            try {
                FilesUtils.unzip(sourcePath, tempDirWithPrefix.toString());
                ExceptionHandler.logDebug("unziped: " + sourceFile + " to directory: " + tempDirWithPrefix);
                // The recursive call receives a directory and so takes the folder branch; the
                // finally block deletes the extracted copy whether that import returns or throws.
                return doImportItems(tempDirWithPrefix.toString(), itemFilter, overwrite, importStatus, importStatsLogs,
                        importRefproject, importImplicit, jobHandler);
            } finally {
                FilesUtils.deleteFolder(tempDirWithPrefix.toFile(), true);
            }
        }
        // Any one of these four flags turns on the project-settings phase below, which also saves
        // the current project and may save every process again.
        final boolean importProjectSetting = importStatus || importStatsLogs || importImplicit || importRefproject;
        final ImportExportHandlersManager importExportManager = new ImportExportHandlersManager();
        ResourcesManager resourcesManager = null;
        if (sourceFile.isDirectory()) { // folder
            resourcesManager = ResourcesManagerFactory.getInstance().createResourcesManager();
            // collectPath2Object indexes the folder's files so that populateImportingItems can
            // build the import records from them.
            resourcesManager.collectPath2Object(sourceFile);
        } else if (sourceFile.isFile() && sourceFile.getName().toLowerCase().endsWith(".zip")) {
            final ZipFile zipFile = new ZipFile(sourceFile);
            resourcesManager = ResourcesManagerFactory.getInstance().createResourcesManager(zipFile);
            resourcesManager.collectPath2Object(new ZipEntry("/"));
        } else {
            // Any other path, such as a plain file without the zip extension, is rejected here.
            throw new IllegalStateException("You have to provide a valid directory or a valid zipFile");
        }

        final List<ImportItem> itemRecords = importExportManager.populateImportingItems(resourcesManager, overwrite,
                new NullProgressMonitor());
        // Every populated record, including those dropped by the filter below, is added to the
        // builder.
        nodesBuilder.addItems(itemRecords);
        // filter
        final List<ImportItem> filteredItemRecords = new ArrayList<ImportItem>();
        final List<String> errors = new ArrayList<String>();
        for (ImportItem itemRecord : itemRecords) {
            Item item = itemRecord.getItem();
            // documentation items are skipped
            if (item != null && (item instanceof JobDocumentationItem || item instanceof JobletDocumentationItem)) {
                continue;
            }
            // Only records accepted by the filter count; an invalid record named A with two errors
            // adds two messages, each starting with A and a space.
            if (filterAcceptItem(itemFilter, item)) {
                if (itemRecord.isValid()) {
                    filteredItemRecords.add(itemRecord);
                } else {
                    for (String error : itemRecord.getErrors()) {
                        errors.add(itemRecord.getItemName() + " " + error);
                    }
                }
            }
        }
        // With nothing valid to import, the collected messages are returned before any project
        // setting is touched.
        if (filteredItemRecords == null || filteredItemRecords.size() == 0) {
            return errors;
        }

        Project toImport = null;
        // toImport becomes the project of the first filtered record that has one, and
        // firstImportIndex remembers that record so the stats-and-logs pass can skip it; when no
        // record has a project, toImport stays null and no settings are merged.
        int firstImportIndex = 0;
        for (int i = 0; i < filteredItemRecords.size(); i++) {
            if (filteredItemRecords.get(i).getItemProject() != null) {
                toImport = filteredItemRecords.get(i).getItemProject();
                firstImportIndex = i;
                break;
            }
        }

        List<ImportItem> tosItemRecordList = new ArrayList<>();
        List<ImportItem> tdqItemRecordList = new ArrayList<>();
        for (ImportItem record : filteredItemRecords) {
            Item item = record.getItem();
            ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
            // for TDQ:add all tdq items.
            if (!itemType.isDIItemType() && itemType.isDQItemType() && itemService != null) {
                tdqItemRecordList.add(record);
            } else {
                if (itemType == ERepositoryObjectType.PROCESS) {
                    // Each process record registers its label and id with the job handler before
                    // anything is imported.
                    jobHandler.addNameId(record.getItem().getProperty().getLabel(), record.getItem().getProperty().getId());
                }
                tosItemRecordList.add(record);
            }
        }
        if (itemService != null) {
            if (!tdqItemRecordList.isEmpty()) {
                List<Item> validItems = new ArrayList<>();
                for (ImportItem record : tdqItemRecordList) {
                    validItems.add(record.getItem());
                }
                // Data-quality items are imported by the service before the regular records; it
                // receives sourceFile, which after zip extraction is the temporary directory
                // rather than the zip.
                itemService.importItems(sourceFile, validItems, overwrite, new NullProgressMonitor());
            }
        }

        // Without a source project there are no settings to merge, so the records are imported
        // directly.
        if (toImport == null) {
            importExportManager.importItemRecords(new NullProgressMonitor(), resourcesManager, tosItemRecordList, overwrite,
                    nodesBuilder.getAllImportItemRecords(), null);
            return errors;
        } else {
            // Holds the projects already judged to need no stats-and-logs change; it starts with
            // the source project, so process records of that project are never marked.
            List<Project> sameProjectOrStatslog = new ArrayList<>();
            sameProjectOrStatslog.add(toImport);
            IProxyRepositoryFactory factory = CorePlugin.getDefault().getProxyRepositoryFactory();
            if (importProjectSetting) {
                final org.talend.core.model.general.Project currentProjecManager = ProjectManager.getInstance()
                        .getCurrentProject();
                final Project currentProject = currentProjecManager.getEmfProject();
                // import status doc and technical
                if (importStatus) {
                    // Status lists are merged by code: existing codes take the source label, new
                    // codes are appended.
                    importStatus(toImport.getTechnicalStatus(), currentProject.getTechnicalStatus());
                    importStatus(toImport.getDocumentationStatus(), currentProject.getDocumentationStatus());
                }
                // import stats and logs.
                if (importStatsLogs) {
                    // Runs before the comparison loop below, so the process records of other
                    // projects are compared against the already merged stats and logs values.
                    importStatsLogs(toImport, currentProject);
                }
                // implicit context.
                if (importImplicit) {
                    importImplicitContext(toImport, currentProject);
                }
                // for process items from other projects, mark those whose stats and logs settings differ from the
                // current project so that their project stats and logs are removed.
                for (int i = 0; i < tosItemRecordList.size(); i++) {
                    // Records are compared by identity; the record that supplied toImport is
                    // skipped, and so is every process record whose project is already in
                    // sameProjectOrStatslog.
                    if (tosItemRecordList.get(i) != filteredItemRecords.get(firstImportIndex)) {
                        Project itemProject = tosItemRecordList.get(i).getItemProject();
                        if (itemProject != null && tosItemRecordList.get(i).getItem() instanceof ProcessItem) {
                            boolean hasImported = false;
                            for (Project p : sameProjectOrStatslog) {
                                if (itemProject == p) {
                                    hasImported = true;
                                }
                            }
                            if (hasImported == true) {
                                continue;
                            }

                            // A project with matching settings is added to the list by
                            // sameStatsLogs, so its later records are skipped; a differing project
                            // is not added, so each of its process records is checked again and
                            // marked.
                            boolean sameStatsLogs = sameStatsLogs(currentProject, itemProject, sameProjectOrStatslog);
                            if (sameStatsLogs == false) {
                                tosItemRecordList.get(i).setRemoveProjectStatslog(true);
                            }
                        }
                    }
                }
                try {
                    // The merged settings are saved before the processes are reloaded from them;
                    // the exception is rethrown unchanged, so no regular record is imported after
                    // a failed save.
                    factory.saveProject(new org.talend.core.model.general.Project(currentProject));
                } catch (Exception e) {
                    throw e;
                }

                if (importStatsLogs || importImplicit) {
                    // Every process of the current project is visited and saved, even one that
                    // uses no project settings; only those whose use-project-settings parameter
                    // parses as true get values reloaded, and a missing parameter parses as false.
                    List<IRepositoryViewObject> allProcess = factory.getAll(ProjectManager.getInstance().getCurrentProject(),
                            ERepositoryObjectType.PROCESS, true);

                    if (allProcess != null && !allProcess.isEmpty()) {
                        for (IRepositoryViewObject object : allProcess) {
                            final ProcessItem item = (ProcessItem) object.getProperty().getItem();
                            final ParametersType pType = item.getProcess().getParameters();
                            if (importImplicit) {
                                String useProjectSettingValue = ElementParameter2ParameterType
                                        .getParameterValue(pType, EParameterName.IMPLICITCONTEXT_USE_PROJECT_SETTINGS.getName());
                                boolean isUseProjectSetting = Boolean.parseBoolean(useProjectSettingValue);
                                if (isUseProjectSetting) {
                                    ProjectSettingManager.reloadImplicitValuesFromProjectSettings(pType,
                                            ProjectManager.getInstance().getCurrentProject());
                                }
                            }
                            if (importStatsLogs) {
                                String useProjectSettingValue = ElementParameter2ParameterType.getParameterValue(pType,
                                        EParameterName.STATANDLOG_USE_PROJECT_SETTINGS.getName());
                                boolean isUseProjectSetting = Boolean.parseBoolean(useProjectSettingValue);
                                if (isUseProjectSetting) {
                                    ProjectSettingManager.reloadStatsAndLogFromProjectSettings(pType, ProjectManager
                                            .getInstance().getCurrentProject());
                                }
                            }
                            factory.save(item);
                        }
                    }

                }
            }
            // The regular records are imported last, after the current project was saved and its
            // processes were reloaded.
            importExportManager.importItemRecords(new NullProgressMonitor(), resourcesManager, tosItemRecordList, overwrite,
                    nodesBuilder.getAllImportItemRecords(), null);
            tosItemRecordList.clear();
        }
        return errors;
    }

    /**
     * Returns false as soon as a parameter of toCheck shares its name with one of the current
     * project but has a different value, compared null-aware both ways; X="true" against X="false"
     * differs, and so does X=null against X="a", while null against null matches. A name found on
     * one side only is no difference. When nothing differs, toCheck is appended to
     * sameProjectOrStatslog and true is returned; a project without settings or parameters counts
     * as the same. Expects the current project's settings and parameters whenever toCheck has
     * parameters.
     */
    private boolean sameStatsLogs(final Project currentProject, final Project toCheck, final List<Project> sameProjectOrStatslog) {
        StatAndLogsSettings statAndLogsTocheck = toCheck.getStatAndLogsSettings();
        if (statAndLogsTocheck != null && statAndLogsTocheck.getParameters() != null) {
            List elemsTocheck = statAndLogsTocheck.getParameters().getElementParameter();

            for (int i = 0; i < elemsTocheck.size(); i++) {
                ElementParameterType elemTocheck = (ElementParameterType) elemsTocheck.get(i);
                EList elementParameter = currentProject.getStatAndLogsSettings().getParameters().getElementParameter();
                for (int j = 0; j < elementParameter.size(); j++) {
                    ElementParameterType param = (ElementParameterType) elementParameter.get(j);
                    if (param != null && param.getName().equals(elemTocheck.getName())
                            && ((param.getValue() != null && !param.getValue().equals(elemTocheck.getValue()))
                                    || (elemTocheck.getValue() != null && !elemTocheck.getValue().equals(param.getValue())))) {
                        return false;
                    }
                }
            }
        }

        sameProjectOrStatslog.add(toCheck);
        return true;
    }

    /**
     * Copies the source project's implicit context parameters into the current project, keyed by
     * name plus field: a match takes the source context mode and value, anything else is appended
     * as a new parameter with the same four attributes. The current project's settings and
     * parameter container are created first, so both exist afterwards even when the source has
     * nothing to copy.
     */
    private void importImplicitContext(final Project toImport, final Project currentProject) {

        ImplicitContextSettings implicitContextSettings = toImport.getImplicitContextSettings();

        if (currentProject.getImplicitContextSettings() == null) {
            currentProject.setImplicitContextSettings(PropertiesFactory.eINSTANCE.createImplicitContextSettings());
        }
        if (currentProject.getImplicitContextSettings().getParameters() == null) {
            currentProject.getImplicitContextSettings().setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        }

        if (implicitContextSettings == null || implicitContextSettings.getParameters() == null) {
            return;
        }

        EList sourceParms = implicitContextSettings.getParameters().getElementParameter();
        // New parameters are gathered apart and appended after the loop, so matching runs only
        // against parameters present before the merge; two source entries with the same name and
        // field that match nothing are both appended.
        List newParams = new ArrayList();
        ParametersType targetParms = currentProject.getImplicitContextSettings().getParameters();
        for (int i = 0; i < sourceParms.size(); i++) {
            ElementParameterType sourceElem = (ElementParameterType) sourceParms.get(i);
            boolean found = false;
            for (int j = 0; j < targetParms.getElementParameter().size(); j++) {
                ElementParameterType elemToChange = (ElementParameterType) targetParms.getElementParameter().get(j);
                if (elemToChange.getName().equals(sourceElem.getName()) && elemToChange.getField().equals(sourceElem.getField())) {
                    elemToChange.setContextMode(sourceElem.isContextMode());
                    elemToChange.setValue(sourceElem.getValue());
                    found = true;
                    break;
                }
            }

            if (!found) {
                ElementParameterType newParam = TalendFileFactory.eINSTANCE.createElementParameterType();
                newParam.setContextMode(sourceElem.isContextMode());
                newParam.setField(sourceElem.getField());
                newParam.setName(sourceElem.getName());
                newParam.setValue(sourceElem.getValue());
                newParams.add(newParam);
            }
        }
        targetParms.getElementParameter().addAll(newParams);
    }

    /**
     * Applies the same merge to stats and logs settings: parameters matched by name and field take
     * the source context mode and value, unmatched ones are appended after the scan, and the
     * target containers are created even when the source has none.
     */
    private void importStatsLogs(final Project toImport, final Project currentProject) {

        StatAndLogsSettings statAndLogsSettings = toImport.getStatAndLogsSettings();

        if (currentProject.getStatAndLogsSettings() == null) {
            currentProject.setStatAndLogsSettings(PropertiesFactory.eINSTANCE.createStatAndLogsSettings());
        }
        if (currentProject.getStatAndLogsSettings().getParameters() == null) {
            currentProject.getStatAndLogsSettings().setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        }

        if (statAndLogsSettings == null || statAndLogsSettings.getParameters() == null) {
            return;
        }

        EList sourceParms = statAndLogsSettings.getParameters().getElementParameter();
        List newParams = new ArrayList();
        ParametersType targetParms = currentProject.getStatAndLogsSettings().getParameters();
        for (int i = 0; i < sourceParms.size(); i++) {
            ElementParameterType sourceElem = (ElementParameterType) sourceParms.get(i);
            boolean found = false;
            for (int j = 0; j < targetParms.getElementParameter().size(); j++) {
                ElementParameterType elemToChange = (ElementParameterType) targetParms.getElementParameter().get(j);
                if (elemToChange.getName().equals(sourceElem.getName()) && elemToChange.getField().equals(sourceElem.getField())) {
                    elemToChange.setContextMode(sourceElem.isContextMode());
                    elemToChange.setValue(sourceElem.getValue());
                    found = true;
                    break;
                }
            }
            if (!found) {
                ElementParameterType newParam = TalendFileFactory.eINSTANCE.createElementParameterType();
                newParam.setContextMode(sourceElem.isContextMode());
                newParam.setField(sourceElem.getField());
                newParam.setName(sourceElem.getName());
                newParam.setValue(sourceElem.getValue());
                newParams.add(newParam);
            }
        }

        targetParms.getElementParameter().addAll(newParams);
    }

    /**
     * Merges raw lists of Status objects by code: a matching code only takes the source label, an
     * unknown code is appended as a fresh Status with the code and label. Merging source {A:"x",
     * B:"y"} into target {A:"old"} leaves A labelled "x" and adds B. Only statusToChange is
     * modified.
     */
    private void importStatus(final List sourceStatus, final List statusToChange) {
        List newStatusList = new ArrayList();
        for (int n = 0; n < sourceStatus.size(); n++) {
            Status next = (Status) sourceStatus.get(n);
            boolean found = false;
            for (int i = 0; i < statusToChange.size(); i++) {
                Status toChange = (Status) statusToChange.get(i);
                if (next.getCode().equals(toChange.getCode())) {
                    toChange.setLabel(next.getLabel());
                    found = true;
                    break;
                }
            }
            if (!found) {
                Status toAdd = PropertiesFactory.eINSTANCE.createStatus();
                toAdd.setCode(next.getCode());
                toAdd.setLabel(next.getLabel());
                newStatusList.add(toAdd);
            }
        }
        statusToChange.addAll(newStatusList);
    }

    /**
     * Exports all versions of matching items, system items included, to the destination: regular
     * items through ExportItemUtil and data-quality items through the item service into the same
     * destination. Because withSystem is true, the test-case expansion in filterItems is not
     * reached here. With dependencies, the dependencies of the selected items are added, and since
     * filterItems returns a HashSet an item already selected is not added twice.
     */
    public void exportItems(final String destination, final ItemFilter itemFilter, final boolean withDependencies) throws Exception {
        Collection<Item> items = filterItems(itemFilter, true, true, withDependencies);
        ExportItemUtil exportItemUtil = new ExportItemUtil();
        if (withDependencies) {
            Collection<IRepositoryViewObject> allProcessDependencies = ProcessUtils.getAllProcessDependencies(items);
            for (IRepositoryViewObject repositoryObject : allProcessDependencies) {
                items.add(repositoryObject.getProperty().getItem());
            }
        }

        List<Item> tdqItems = new ArrayList<>();
        List<Item> tosItems = new ArrayList<>();
        // exclude TDQ items
        for (Item item : items) {
            ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
            // Here the type is null-checked before the data-quality test, unlike the import path.
            if (itemType != null && !itemType.isDIItemType() && itemType.isDQItemType() && itemService != null) {
                tdqItems.add(item);
            } else {
                // documentation items are skipped
                if (item == null || !(item instanceof JobDocumentationItem || item instanceof JobletDocumentationItem)) {
                    tosItems.add(item);
                }
            }
        }

        // Regular items are written first; the service call follows only when data-quality items
        // were found.
        exportItemUtil.exportItems(new File(destination), tosItems, false, new NullProgressMonitor());
        if (itemService != null) {
            if (!tdqItems.isEmpty()) {
                itemService.exportItems(new File(destination), tdqItems, false, withDependencies, new NullProgressMonitor());
            }
        }
    }

    /**
     * Delegates with exceptTestcase false, so test cases of matching processes may be added.
     */
    private Collection<Item> filterItems(final ItemFilter itemFilter, final boolean withAllVersion,
            final boolean withSystem, final boolean dependencies) throws PersistenceException {
        return filterItems(itemFilter, withAllVersion, withSystem, dependencies, false);
    }

    /**
     * Walks every resource item type and, for each object, takes every stored version of its item
     * or only the object's own item, then keeps those the filter accepts. withSystem keeps
     * everything accepted; otherwise built-in routines and system SQL patterns are dropped, and
     * when a filter is given, dependencies is set, exceptTestcase is false and the test container
     * service is registered, each kept process also adds the highest version of each of its test
     * cases. The HashSet result drops duplicates.
     */
    private Collection<Item> filterItems(final ItemFilter itemFilter, final boolean withAllVersion,
            final boolean withSystem, final boolean dependencies, final boolean exceptTestcase) throws PersistenceException {
        Collection<Item> filteredItems = new HashSet<>();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.isResourceItem()) {
                Collection<Item> allItems = new ArrayList<>();
                final List<IRepositoryViewObject> list = ProxyRepositoryFactory.getInstance().getAll(type);
                for (IRepositoryViewObject repositoryObject : list) {
                    final Item item = repositoryObject.getProperty().getItem();
                    if (withAllVersion) {
                        final List<IRepositoryViewObject> versions = ProxyRepositoryFactory.getInstance().getAllVersion(
                                item.getProperty().getId());
                        for (IRepositoryViewObject versionObject : versions) {
                            allItems.add(versionObject.getProperty().getItem());
                        }
                    } else {
                        allItems.add(item);
                    }
                }

                for (Item item : allItems) {
                    if (filterAcceptItem(itemFilter, item)) {
                        if (withSystem) {
                            filteredItems.add(item);
                        } else if (filterSystemItem(item)) {
                            filteredItems.add(item);
                            if (itemFilter != null && dependencies && item instanceof ProcessItem && GlobalServiceRegister.getDefault()
                                    .isServiceRegistered(ITestContainerProviderService.class) && !exceptTestcase) {
                                ITestContainerProviderService testContainer = (ITestContainerProviderService) GlobalServiceRegister
                                        .getDefault().getService(ITestContainerProviderService.class);
                                List<ProcessItem> allTestCase = testContainer
                                        .getAllTestContainers((ProcessItem) item);
                                Map<String, List<ProcessItem>> testcaseMap = new HashMap<String, List<ProcessItem>>();
                                for (ProcessItem testCaseItem : allTestCase) {
                                    String testId = testCaseItem.getProperty().getId();
                                    if (testcaseMap.get(testId) == null) {
                                        testcaseMap.put(testId, new ArrayList<ProcessItem>());
                                    }
                                    testcaseMap.get(testId).add(testCaseItem);
                                }
                                for (String id : testcaseMap.keySet()) {
                                    // Test cases are grouped by id and Collections.max with
                                    // VersionUtils picks one per id; for versions 0.1 and 0.2 of
                                    // the same test only 0.2 is added.
                                    ProcessItem maxVersionTest = Collections
                                            .max(testcaseMap.get(id), new Comparator<ProcessItem>() {

                                                @Override
                                                public int compare(ProcessItem o1, ProcessItem o2) {
                                                    return VersionUtils.compareTo(o1.getProperty().getVersion(), o2.getProperty()
                                                            .getVersion());
                                                }
                                            });
                                    filteredItems.add(maxVersionTest);
                                }
                            }

                        }
                    }
                }
            }
        }
        return filteredItems;
    }

    /**
     * Returns the highest version of each test case attached to a process item, grouped by id as
     * in filterItems; a non-process item or a missing test container service gives an empty set.
     * changeVersions uses it whatever exceptTestcase was during selection.
     */
    private Set<Item> getTestcaseItems(Item item) {
        Set<Item> testcaseItems = new HashSet<>();

        if (!(item instanceof ProcessItem)) {
            return testcaseItems;
        }
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerProviderService.class)) {
            ITestContainerProviderService testContainer = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
                    .getService(ITestContainerProviderService.class);
            List<ProcessItem> allTestCase = testContainer.getAllTestContainers((ProcessItem) item);
            Map<String, List<ProcessItem>> testcaseMap = new HashMap<String, List<ProcessItem>>();
            for (ProcessItem testCaseItem : allTestCase) {
                String testId = testCaseItem.getProperty().getId();
                if (testcaseMap.get(testId) == null) {
                    testcaseMap.put(testId, new ArrayList<ProcessItem>());
                }
                testcaseMap.get(testId).add(testCaseItem);
            }
            for (String id : testcaseMap.keySet()) {
                ProcessItem maxVersionTest = Collections.max(testcaseMap.get(id), new Comparator<ProcessItem>() {

                    @Override
                    public int compare(ProcessItem o1, ProcessItem o2) {
                        return VersionUtils.compareTo(o1.getProperty().getVersion(), o2.getProperty().getVersion());
                    }
                });
                testcaseItems.add(maxVersionTest);
            }
        }
        return testcaseItems;
    }

    /**
     * Physically deletes the latest matching non-system items. If any selected item is locked by
     * this user, locked by another user or read only, an exception listing their labels is thrown
     * before anything is deleted, for example "Can't delete locked or readonly item:jobA,jobB".
     */
    public void deleteItems(final ItemFilter itemFilter) throws Exception {
        final Collection<Item> items = filterItems(itemFilter, false, false, false);
        List<Item> unavailableItems = new ArrayList<Item>();
        for (Item item : items) {
            ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(item);
            if (ERepositoryStatus.LOCK_BY_USER == status || ERepositoryStatus.LOCK_BY_OTHER == status
                    || ERepositoryStatus.READ_ONLY == status) {
                unavailableItems.add(item);
            }
        }
        if (!unavailableItems.isEmpty()) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("Can't delete locked or readonly item:");
            for (Item item : unavailableItems) {
                errorMsg.append(item.getProperty().getLabel() + ",");
            }
            // Removes the comma after the last label; the list is not empty here, so a comma
            // always exists.
            errorMsg.deleteCharAt(errorMsg.lastIndexOf(","));
            throw new Exception(errorMsg.toString());
        }
        // Deletion runs as a repository work unit; each item is matched against the objects of its
        // type by id and version, and each match is deleted physically.
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("", this) {

            protected void run() throws LoginException, PersistenceException {
                for (Item item : items) {
                    ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
                    if (filterSystemItem(item)) {
                        final List<IRepositoryViewObject> list = ProxyRepositoryFactory.getInstance().getAll(itemType);
                        for (IRepositoryViewObject repositoryObject : list) {
                            if (item.getProperty().getId().equals(repositoryObject.getId())
                                    && item.getProperty().getVersion().equals(repositoryObject.getVersion())) {
                                ProxyRepositoryFactory.getInstance().deleteObjectPhysical(repositoryObject);
                            }
                        }
                    }
                }
            }
        };
        CorePlugin.getDefault().getRepositoryService().getProxyRepositoryFactory().executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    /**
     * newVersion is nextMinor, nextMajor or an explicit X.Y version whose minor part is between 0
     * and 9; a pattern mismatch such as "1" or "1.2.3", and a minor part above 9 as in "1.10",
     * throw before any item is selected.
     */
    public void changeVersions(final String newVersion, final boolean fixLatestVersion, final boolean dependencies,
            final ItemFilter itemFilter) throws Exception {
        boolean explicitVersion = false;
        if (!"nextMinor".equals(newVersion) && !"nextMajor".equals(newVersion)) {
            explicitVersion = true;
        }
        if (explicitVersion) {
            String regxMinor = "\\d+\\.\\d+";
            if (!newVersion.matches(regxMinor)) {
                throw new PersistenceException("\"" + newVersion + "\" is invalid version, should be digital X.X");
            }
            Version version = new Version(newVersion);
            if (version.getMinor() > 9 || version.getMinor() < 0) {
                throw new PersistenceException("The new minor version " + newVersion + " for items must be between 0 to 9");
            }
        }

        // Selects the latest version of each matching non-system item without test cases, since
        // exceptTestcase is true; test cases can still join later through getTestcaseItems.
        final Collection<Item> filteredItems = filterItems(itemFilter, false, false, dependencies, true);
        final List<Item> items = new ArrayList<Item>();
        // For an explicit version every selected item is checked first: one that would be
        // downgraded aborts the whole call, one already at the target or locked by another user is
        // left out. With target 1.0, an item at 1.2 throws, one at 1.0 is skipped and one at 0.3
        // is kept.
        if (explicitVersion) {
            for (Item item : filteredItems) {
                if (VersionUtils.compareTo(item.getProperty().getVersion(), newVersion) > 0) {
                    throw new PersistenceException("Cannot downgrade version of item " + item.getProperty().getLabel() + " from "
                            + item.getProperty().getVersion() + " to " + newVersion);
                } else if (VersionUtils.compareTo(item.getProperty().getVersion(), newVersion) == 0) {
                } else if (ProxyRepositoryFactory.getInstance().getStatus(item) == ERepositoryStatus.LOCK_BY_OTHER) {
                } else {
                    items.add(item);
                }
            }
        }
        // When nothing remains, as with nextMinor or nextMajor where the list is never filled,
        // every selected item is used; updateVersion still ignores an explicit target that is not
        // above an item's version.
        if (items.isEmpty()) {
            items.addAll(filteredItems);
        }

        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) {

            protected void run() throws LoginException, PersistenceException {
                try {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    final IWorkspaceRunnable op = new IWorkspaceRunnable() {

                        // The whole loop sits in one try, so the first exception is printed and
                        // ends the loop; items saved before it keep their new versions and the
                        // remaining items are not changed.
                        public void run(IProgressMonitor monitor) {
                            try {
                                for (Item item : items) {
                                    if (!CommandsHelper.validItem(item)) {
                                        continue;
                                    }
                                    Set<Item> needupdateItems = new HashSet<Item>();
                                    // Without fixLatestVersion or dependencies only the item
                                    // itself changes, with fixLatest false so no references are
                                    // updated.
                                    if (!fixLatestVersion && !dependencies) {
                                        needupdateItems.add(item);
                                        for (Item updateItem : needupdateItems) {
                                            updateVersion(updateItem, newVersion, false, null);
                                        }
                                        continue;
                                    }
                                    // Maps item id to its version before the change;
                                    // getAllRelatedItems fills it for the item and every job it
                                    // reaches, and updateVersion uses it to update references.
                                    Map<String, String> oldVersions = new HashMap<String, String>();
                                    Set<Item> relatedItems = new HashSet<Item>();
                                    relatedItems.add(item);
                                    if (fixLatestVersion) {
                                        relatedItems.addAll(getAllRelatedItems(item, oldVersions));
                                    }
                                    if (dependencies) {
                                        List<IRepositoryViewObject> repositoryObjects = new ArrayList<IRepositoryViewObject>();
                                        RepositoryNodeUtilities.checkItemDependencies(item, repositoryObjects, false, false);

                                        for (IRepositoryViewObject repObject : repositoryObjects) {
                                            relatedItems.add(repObject.getProperty().getItem());
                                        }
                                    }
                                    needupdateItems.addAll(relatedItems);

                                    // Test cases are added for the item and all related items only
                                    // when a filter was given and dependencies is set.
                                    if (itemFilter != null && dependencies) {
                                        for (Item relatedItem : relatedItems) {
                                            needupdateItems.addAll(getTestcaseItems(relatedItem));
                                        }
                                    }

                                    // Built-in routines and system SQL patterns among the
                                    // collected items are left unchanged.
                                    for (Item updateItem : needupdateItems) {
                                        if (filterSystemItem(updateItem)) {
                                            updateVersion(updateItem, newVersion, fixLatestVersion, oldVersions);
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    };
                    try {
                        ISchedulingRule schedulingRule = workspace.getRoot();
                        // Runs on the workspace root rule with AVOID_UPDATE; exceptions from
                        // workspace.run are passed to ExceptionHandler and not thrown to the
                        // caller.
                        workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

        };
        workUnit.setAvoidUnloadResources(true);
        factory.executeRepositoryWorkUnit(workUnit);
    }

    /**
     * Computes the new version from the item's own version for nextMinor and nextMajor, or takes
     * the explicit target, which is skipped when the item is already at or above it: an item at
     * 0.5 with target 0.5 or 0.3 returns early. The property is saved in the current project, then
     * the relationship builder is updated; with fixLatest, a process or joblet also has its
     * references moved from oldVersion using oldVersions.
     */
    private void updateVersion(Item item, String newVersion, boolean fixLatest, Map<String, String> oldVersions) throws Exception {
        if (!CommandsHelper.validItem(item)) {
            return;
        }

        String oldVersion = item.getProperty().getVersion();
        Version version = new Version(oldVersion);
        if ("nextMinor".equals(newVersion)) {
            version.upMinor();
        } else if ("nextMajor".equals(newVersion)) {
            version.upMajor();
        } else {
            if (VersionUtils.compareTo(oldVersion, newVersion) >= 0) {
                return;
            }
            version = new Version(newVersion);
        }

        item.getProperty().setVersion(version.toString());
        ProxyRepositoryFactory.getInstance().save(ProjectManager.getInstance().getCurrentProject(), item.getProperty());

        RelationshipItemBuilder builder = RelationshipItemBuilder.getInstance();
        if (fixLatest && (item instanceof ProcessItem || item instanceof JobletProcessItem)) {
            String id = item.getProperty().getId();
            builder.updateItemVersion(item, oldVersion, id, oldVersions, true);
        }

        builder.addOrUpdateItem(item, true);
    }

    /**
     * Collects the latest versions of the jobs that the relationship builder reports for this
     * item's id and version under "job", then follows each through getRelatedItems. A job counts
     * only when its last-version item is the same object found in the process list, compared by
     * identity. Each collected job's version before the change is stored in oldVersionsMap; a null
     * map is replaced by a local one, so the caller then sees none of these entries.
     */
    private Set<Item> getAllRelatedItems(Item item, Map<String, String> oldVersionsMap) throws Exception {
        Set<Item> relatedItems = new HashSet<Item>();
        if (oldVersionsMap == null) {
            oldVersionsMap = new HashMap<String, String>();
        }
        oldVersionsMap.put(item.getProperty().getId(), item.getProperty().getVersion());

        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        RelationshipItemBuilder builder = RelationshipItemBuilder.getInstance();

        List<IRepositoryViewObject> jobList = factory.getAll(ERepositoryObjectType.PROCESS);

        List<Relation> relations = builder.getItemsJobRelatedTo(item.getProperty().getId(), item.getProperty().getVersion(), "job");
        for (Relation relation : relations) {
            IRepositoryViewObject lastVersion = factory.getLastVersion(relation.getId());
            if (lastVersion != null) {
                for (IRepositoryViewObject job : jobList) {
                    Item jobItem = job.getProperty().getItem();
                    if (jobItem == lastVersion.getProperty().getItem()) {
                        relatedItems.add(jobItem);
                        oldVersionsMap.put(jobItem.getProperty().getId(), jobItem.getProperty().getVersion());
                        getRelatedItems(factory, builder, jobList, relatedItems, job, oldVersionsMap);
                        break;
                    }
                }
            }
        }
        return relatedItems;
    }

    /**
     * Relations are looked up with the repository node id and the object's version; an object
     * without a repository node ends that branch.
     */
    private void getRelatedItems(IProxyRepositoryFactory factory, RelationshipItemBuilder builder,
            List<IRepositoryViewObject> jobList, Set<Item> relatedItems, IRepositoryViewObject object,
            Map<String, String> oldVersionsMap) throws Exception {
        if (object.getRepositoryNode() == null) {
            return;
        }

        List<Relation> relations = builder.getItemsJobRelatedTo(object.getRepositoryNode().getId(), object.getVersion(), "job");
        for (Relation relation : relations) {
            IRepositoryViewObject lastVersion = factory.getLastVersion(relation.getId());
            if (lastVersion != null) {
                for (IRepositoryViewObject job : jobList) {
                    Item item = job.getProperty().getItem();
                    // An item already collected is not expanded again, so jobs calling each other end the walk.
                    if (item == lastVersion.getProperty().getItem() && relatedItems.add(item)) {
                        oldVersionsMap.put(item.getProperty().getId(), item.getProperty().getVersion());
                        getRelatedItems(factory, builder, jobList, relatedItems, job, oldVersionsMap);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the Maven version and snapshot flag on the latest matching non-system items whose type
     * supports Maven versioning, optionally with their subjobs, inside a workspace operation on
     * the root. Items locked by another user or failing validItem are skipped, and each changed
     * item is saved on its own. Any exception goes to ExceptionHandler and ends the loop, so items
     * after it keep their old values.
     */
    public void changeMavenVersion(final String newMavenVersion, final boolean snapshot, final boolean subjobs,
            final ItemFilter itemFilter) throws Exception {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IWorkspaceRunnable op = new IWorkspaceRunnable() {

            public void run(IProgressMonitor monitor) {
                try {
                    Collection<Item> filteredItems = filterItems(itemFilter, false, false, false);
                    List<Item> versioningItems = new ArrayList<Item>();

                    for (Item item : filteredItems) {
                        if (MavenVersionUtils.isVersioningType(ERepositoryObjectType.getItemType(item))) {
                            versioningItems.add(item);
                        }
                    }

                    // Subjobs are gathered in a separate list and appended afterwards, because
                    // getAllSubjobs is called while versioningItems is being iterated.
                    if (subjobs) {
                        List<Item> allSubjobs = new ArrayList<Item>();
                        for (Item item : versioningItems) {
                            getAllSubjobs(allSubjobs, item, versioningItems);
                        }
                        versioningItems.addAll(allSubjobs);
                    }

                    for (Item item : versioningItems) {
                        if (ProxyRepositoryFactory.getInstance().getStatus(item) == ERepositoryStatus.LOCK_BY_OTHER) {
                            continue;
                        }
                        if (!CommandsHelper.validItem(item)) {
                            continue;
                        }
                        MavenVersionUtils.setItemMavenVersion(item.getProperty(), newMavenVersion);
                        // A false snapshot passes null, not the string "false".
                        MavenVersionUtils.setItemUseSnapshot(item.getProperty(), snapshot ? Boolean.TRUE.toString() : null);
                        ProxyRepositoryFactory.getInstance().save(item);
                    }

                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }

        };
        try {
            ISchedulingRule schedulingRule = workspace.getRoot();
            workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Depth-first walk over the latest versions of the jobs reported for the item: an item whose
     * type has no subjobs returns at once, and a related item is skipped when its type is not
     * versionable or it is already selected or collected, which also ends cycles. For job A
     * calling B which calls A, B is added and A is skipped on the way back.
     */
    private void getAllSubjobs(List<Item> allSubjobs, Item item, List<Item> versioningItems) throws PersistenceException {
        if (!MavenVersionUtils.isHasSubjobType(ERepositoryObjectType.getItemType(item))) {
            return;
        }

        List<Relation> relations = RelationshipItemBuilder.getInstance().getItemsJobRelatedTo(item.getProperty().getId(),
                item.getProperty().getVersion(), "job");

        for (Relation relation : relations) {
            IRepositoryViewObject lastVersion = ProxyRepositoryFactory.getInstance().getLastVersion(relation.getId());
            if (lastVersion == null) {
                continue;
            }
            Item relatedItem = lastVersion.getProperty().getItem();
            if (!MavenVersionUtils.isVersioningType(ERepositoryObjectType.getItemType(relatedItem))
                    || versioningItems.contains(relatedItem) || allSubjobs.contains(relatedItem)) {
                continue;
            }
            allSubjobs.add(relatedItem);
            if (MavenVersionUtils.isHasSubjobType(ERepositoryObjectType.getItemType(relatedItem))) {
                getAllSubjobs(allSubjobs, relatedItem, versioningItems);
            }
        }
    }

    /**
     * Sets the status code on the latest matching non-system items, and with dependencies on their
     * dependencies first, inside a workspace operation on the root. The code must exist among the
     * project's documentation or technical statuses; otherwise an IllegalArgumentException ends
     * the operation before any item changes, and as it is not a PersistenceException the inner
     * catch does not take it.
     */
    public void changeStatus(final String newStatusCode, final boolean dependencies, final ItemFilter itemFilter)
            throws PersistenceException {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IWorkspaceRunnable op = new IWorkspaceRunnable() {

            public void run(IProgressMonitor monitor) {
                try {
                    ProxyRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance();

                    // control if the status code exist
                    boolean exist = false;
                    // Both loops run over every status and exist only accumulates, so a match in
                    // either list is enough.
                    for (Status status : repositoryFactory.getDocumentationStatus()) {
                        exist = exist || status.getCode().equals(newStatusCode);
                    }
                    for (Status status : repositoryFactory.getTechnicalStatus()) {
                        exist = exist || status.getCode().equals(newStatusCode);
                    }
                    if (!exist) {
                        throw new IllegalArgumentException(
                                "Status code '" + newStatusCode + "' is not a valid technical status code and not a valid documentation status code for this project");
                    }

                    StatusHelper statusHelper = new StatusHelper(repositoryFactory);

                    // dependencies is passed to filterItems too, so with a filter given, test
                    // cases of matching processes can join the selection.
                    Collection<Item> items = filterItems(itemFilter, false, false, dependencies);
                    for (Item item : items) {
                        if (!CommandsHelper.validItem(item)) {
                            continue;
                        }
                        // Dependencies found by checkItemDependencies are updated before the item
                        // itself; a dependency without an item is skipped.
                        if (dependencies) {
                            List<IRepositoryViewObject> repositoryObjects = new ArrayList<IRepositoryViewObject>();
                            RepositoryNodeUtilities.checkItemDependencies(item, repositoryObjects, false, false);
                            for (IRepositoryViewObject repositoryViewObject : repositoryObjects) {
                                Item dependencyItem = repositoryViewObject.getProperty().getItem();
                                if (dependencyItem != null) {
                                    updateStatus(repositoryFactory, statusHelper, dependencyItem, newStatusCode);
                                }
                            }
                        }

                        updateStatus(repositoryFactory, statusHelper, item, newStatusCode);
                    }

                } catch (PersistenceException e) {
                    // A persistence failure is printed and ends the loop, leaving the remaining
                    // items unchanged.
                    e.printStackTrace();
                }
            }

        };
        try {
            ISchedulingRule schedulingRule = workspace.getRoot();
            workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Data-quality items, when the item service exists, are changed by that service. Any other
     * item gets the code only if it appears in the status list StatusHelper gives for its
     * property, and is saved after setting it; a code not in that list leaves the item untouched
     * without error.
     */
    private void updateStatus(ProxyRepositoryFactory factory, StatusHelper statusHelper, Item item, String newStatusCode)
            throws PersistenceException {
        if (!CommandsHelper.validItem(item)) {
            return;
        }
        ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
        if (!itemType.isDIItemType() && itemType.isDQItemType() && itemService != null) {
            itemService.changeItemStatus(newStatusCode, item);
        } else {
            Property property = item.getProperty();
            List<Status> statusList = statusHelper.getStatusList(property);
            for (Status status : statusList) {
                if (status.getCode().equals(newStatusCode)) {
                    property.setStatusCode(newStatusCode);
                    factory.save(property);
                }
            }
        }

    }

    /**
     * Delegates to ItemFilterAcceptSwitch, which evaluates the filter against this item; the
     * import path also calls it with items that may be null.
     */
    public boolean filterAcceptItem(final ItemFilter itemFilter, final Item item) {
        return new ItemFilterAcceptSwitch(item).doSwitch(itemFilter);
    }

    /**
     * Returns true for items that may be processed: false for null, for built-in routines and for
     * system SQL patterns, and true for every other item.
     */
    private boolean filterSystemItem(final Item item) {
        if (item == null) {
            return false;
        }
        if (item instanceof RoutineItem) {
            return !((RoutineItem) item).isBuiltIn();
        } else if (item instanceof SQLPatternItem) {
            return !((SQLPatternItem) item).isSystem();
        }
        return true;
    }

    /**
     * Lists the objects of every process type; the filter is not applied here, only inspected by
     * checkVersionInFilter. When it contains a version clause anywhere, each object is replaced by
     * all of its versions, looked up by id, state path and type.
     */
    public List<IRepositoryViewObject> getAllObjects(final ItemFilter itemFilter) throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<IRepositoryViewObject> objects = new ArrayList<IRepositoryViewObject>();
        for (ERepositoryObjectType type : ERepositoryObjectType.getAllTypesOfProcess()) {
            objects.addAll(factory.getAll(type));
        }

        if (checkVersionInFilter(itemFilter)) {
            List<IRepositoryViewObject> allVersionObjects = new ArrayList<IRepositoryViewObject>();
            for (IRepositoryViewObject object : objects) {
                allVersionObjects.addAll(factory.getAllVersion(object.getId(), object.getProperty().getItem().getState().getPath(),
                        object.getRepositoryObjectType()));
            }
            return allVersionObjects;
        } else {
            return objects;
        }
    }

    /**
     * Searches a filter tree for a VersionFilter, descending through GroupFilter children and
     * NotFilter negations; a null filter or any other filter type gives false. A NotFilter around
     * a GroupFilter holding a VersionFilter returns true, found two levels down.
     */
    public boolean checkVersionInFilter(final ItemFilter itemFilter) {
        if (itemFilter instanceof GroupFilter) {
            if (checkVersionInGroupFilter((GroupFilter) itemFilter)) {
                return true;
            }
        } else if (itemFilter instanceof NotFilter) {
            if (checkVersionInNotFilter((NotFilter) itemFilter)) {
                return true;
            }
        } else if (itemFilter instanceof VersionFilter) {
            return true;
        }

        return false;
    }

    private boolean checkVersionInGroupFilter(final GroupFilter itemFilter) {
        // Stops at the first child that contains a version clause.
        for (ItemFilter filter : itemFilter.getChilds()) {
            if (checkVersionInFilter(filter)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkVersionInNotFilter(final NotFilter itemFilter) {
        return checkVersionInFilter(itemFilter.getNegatedFilter());
    }
}
