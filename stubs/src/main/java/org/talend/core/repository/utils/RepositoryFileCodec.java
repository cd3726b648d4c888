// Stand-in for the host studio's item persistence format (the host keeps items in XMI files; this stand-in keeps each
// item version and each project description in one java.util.Properties text file).
package org.talend.core.repository.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.model.utils.emf.component.IMPORTType;
import org.talend.designer.core.model.utils.emf.component.impl.IMPORTTypeImpl;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;

/**
 * Reads and writes the repository files. An item version is one file {@code <label>_<version>.item} in its type
 * folder; a project is described by {@code project.properties} in its folder. Both are properties files, for example:
 *
 * <pre>
 * type=PROCESS
 * id=...
 * label=job1
 * version=0.1
 * statusCode=DEV
 * author=user@example.com
 * path=sub/folder
 * deleted=false
 * additional.USER_VERSION=1.0.0
 * process.defaultContext=Default
 * process.context.0.name=Default
 * process.context.0.param.0.name=host (.type, .value)
 * process.parameter.0.name=... (.field, .value, .contextMode)
 * process.node.0.componentName=tRunJob
 * process.node.0.parameter.0.name=PROCESS:PROCESS_TYPE_PROCESS (.value, ...)
 * </pre>
 *
 * A project file holds label, technicalLabel, description, language, type, local, url, productVersion, author,
 * {@code reference.N.project} (technical label) with {@code .branch}/{@code .referencedBranch},
 * {@code technicalStatus.N.code}/{@code .label}, {@code documentationStatus.N...}, {@code statAndLogs.parameter.N...}
 * and {@code implicitContext.parameter.N...}.
 */
public final class RepositoryFileCodec {

    public static final String ITEM_EXTENSION = "item"; //$NON-NLS-1$

    /**
     * The studio describes a project in an XMI file named talend.project in the project folder;
     * this stub reads and writes this properties file instead.
     */
    public static final String PROJECT_FILE = "project.properties"; //$NON-NLS-1$

    private static final String ADDITIONAL = "additional."; //$NON-NLS-1$

    private RepositoryFileCodec() {
    }

    /**
     * The file name of an item version: {@code <label>_<version>.item}.
     */
    public static String getItemFileName(Property property) {
        // The studio keeps an item version in two XMI files with this same <label>_<version> base
        // name: a .properties file for the property and an .item file for the content. Here the
        // one .item file holds both.
        return property.getLabel() + "_" + property.getVersion() + "." + ITEM_EXTENSION; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The file of an item version under a project folder: {@code <kind folder>/<state path>/<label>_<version>.item}.
     */
    public static File getItemFile(File projectFolder, Item item) {
        String path = item.getState() == null || item.getState().getPath() == null ? "" : item.getState().getPath(); //$NON-NLS-1$
        File typeFolder = new File(projectFolder,
                ERepositoryObjectType.getFolderName(ERepositoryObjectType.getItemType(item)));
        return new File(new File(typeFolder, path), getItemFileName(item.getProperty()));
    }

    /**
     * An item read from its file, not attached to any resource.
     */
    public static Item readItem(File file) throws PersistenceException {
        Properties p = load(file);
        String type = p.getProperty("type"); //$NON-NLS-1$
        Item item = createItem(ERepositoryObjectType.getType(type));
        if (item == null) {
            throw new PersistenceException("Unknown item type " + type + " in " + file); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(p.getProperty("id")); //$NON-NLS-1$
        property.setLabel(p.getProperty("label")); //$NON-NLS-1$
        property.setVersion(p.getProperty("version")); //$NON-NLS-1$
        property.setStatusCode(p.getProperty("statusCode")); //$NON-NLS-1$
        property.setAuthor(readUser(p.getProperty("author"))); //$NON-NLS-1$
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(ADDITIONAL)) {
                put(property.getAdditionalProperties(), key.substring(ADDITIONAL.length()), p.getProperty(key));
            }
        }
        item.setProperty(property);
        item.getState().setPath(p.getProperty("path", "")); //$NON-NLS-1$ //$NON-NLS-2$
        item.getState().setDeleted(Boolean.parseBoolean(p.getProperty("deleted"))); //$NON-NLS-1$
        if (item instanceof ProcessItem) {
            ((ProcessItem) item).setProcess(readProcess(p, "process.")); //$NON-NLS-1$
        } else if (item instanceof JobletProcessItem) {
            ((JobletProcessItem) item).setJobletProcess(readProcess(p, "process.")); //$NON-NLS-1$
        } else if (item instanceof RoutineItem) {
            RoutineItem routine = (RoutineItem) item;
            routine.setBuiltIn(Boolean.parseBoolean(p.getProperty("routine.builtIn"))); //$NON-NLS-1$
            routine.setPackageType(p.getProperty("routine.packageType")); //$NON-NLS-1$
            for (int i = 0; p.containsKey("routine.import." + i); i++) { //$NON-NLS-1$
                IMPORTType imp = new IMPORTTypeImpl();
                imp.setMODULE(p.getProperty("routine.import." + i)); //$NON-NLS-1$
                routine.getImports().add(imp);
            }
        } else if (item instanceof SQLPatternItem) {
            ((SQLPatternItem) item).setSystem(Boolean.parseBoolean(p.getProperty("sqlPattern.system"))); //$NON-NLS-1$
        }
        return item;
    }

    /**
     * Writes an item version to its file (replacing it).
     */
    public static void writeItem(Item item, File file) throws PersistenceException {
        Properties p = new Properties();
        Property property = item.getProperty();
        set(p, "type", ERepositoryObjectType.getItemType(item).name()); //$NON-NLS-1$
        set(p, "id", property.getId()); //$NON-NLS-1$
        set(p, "label", property.getLabel()); //$NON-NLS-1$
        set(p, "version", property.getVersion()); //$NON-NLS-1$
        set(p, "statusCode", property.getStatusCode()); //$NON-NLS-1$
        set(p, "author", property.getAuthor() == null ? null : property.getAuthor().getLogin()); //$NON-NLS-1$
        set(p, "path", item.getState().getPath()); //$NON-NLS-1$
        set(p, "deleted", String.valueOf(item.getState().isDeleted())); //$NON-NLS-1$
        for (Object entry : property.getAdditionalProperties()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            set(p, ADDITIONAL + e.getKey(), e.getValue() == null ? null : e.getValue().toString());
        }
        if (item instanceof ProcessItem) {
            writeProcess(p, "process.", ((ProcessItem) item).getProcess()); //$NON-NLS-1$
        } else if (item instanceof JobletProcessItem) {
            writeProcess(p, "process.", ((JobletProcessItem) item).getJobletProcess()); //$NON-NLS-1$
        } else if (item instanceof RoutineItem) {
            RoutineItem routine = (RoutineItem) item;
            set(p, "routine.builtIn", String.valueOf(routine.isBuiltIn())); //$NON-NLS-1$
            set(p, "routine.packageType", routine.getPackageType()); //$NON-NLS-1$
            List<IMPORTType> imports = routine.getImports();
            for (int i = 0; i < imports.size(); i++) {
                set(p, "routine.import." + i, imports.get(i).getMODULE()); //$NON-NLS-1$
            }
        } else if (item instanceof SQLPatternItem) {
            set(p, "sqlPattern.system", String.valueOf(((SQLPatternItem) item).isSystem())); //$NON-NLS-1$
        }
        store(p, file, "item version"); //$NON-NLS-1$
    }

    /**
     * A new, empty item of the model class that holds items of the given kind; null for a kind this repository does
     * not keep (folders are directories).
     */
    public static Item createItem(ERepositoryObjectType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case PROCESS:
        case PROCESS_STORM:
        case PROCESS_MR:
        case TEST_CONTAINER:
            return PropertiesFactory.eINSTANCE.createProcessItem();
        case JOBLET:
            return PropertiesFactory.eINSTANCE.createJobletProcessItem();
        case ROUTINES:
        case SNIPPETS:
            return PropertiesFactory.eINSTANCE.createRoutineItem();
        case SQLPATTERNS:
            return PropertiesFactory.eINSTANCE.createSQLPatternItem();
        case JOB_DOC:
            return PropertiesFactory.eINSTANCE.createJobDocumentationItem();
        case JOBLET_DOC:
            return PropertiesFactory.eINSTANCE.createJobletDocumentationItem();
        case METADATA_CONNECTIONS:
            return PropertiesFactory.eINSTANCE.createDatabaseConnectionItem();
        case METADATA_FILE_DELIMITED:
            return PropertiesFactory.eINSTANCE.createDelimitedFileConnectionItem();
        default:
            return null;
        }
    }

    /**
     * A project read from its file. Referenced projects are given as bare projects holding only their technical
     * label; the caller resolves them.
     */
    public static Project readProject(File file) throws PersistenceException {
        Properties p = load(file);
        Project project = PropertiesFactory.eINSTANCE.createProject();
        project.setLabel(p.getProperty("label")); //$NON-NLS-1$
        project.setTechnicalLabel(p.getProperty("technicalLabel")); //$NON-NLS-1$
        project.setDescription(p.getProperty("description")); //$NON-NLS-1$
        project.setLanguage(p.getProperty("language")); //$NON-NLS-1$
        project.setType(p.getProperty("type")); //$NON-NLS-1$
        project.setLocal(Boolean.parseBoolean(p.getProperty("local", "true"))); //$NON-NLS-1$ //$NON-NLS-2$
        project.setUrl(p.getProperty("url")); //$NON-NLS-1$
        project.setProductVersion(p.getProperty("productVersion")); //$NON-NLS-1$
        project.setAuthor(readUser(p.getProperty("author"))); //$NON-NLS-1$
        for (int i = 0; p.containsKey("reference." + i + ".project"); i++) { //$NON-NLS-1$ //$NON-NLS-2$
            String prefix = "reference." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
            Project referenced = PropertiesFactory.eINSTANCE.createProject();
            referenced.setTechnicalLabel(p.getProperty(prefix + "project")); //$NON-NLS-1$
            ProjectReference reference = PropertiesFactory.eINSTANCE.createProjectReference();
            reference.setReferencedProject(referenced);
            reference.setBranch(p.getProperty(prefix + "branch")); //$NON-NLS-1$
            reference.setReferencedBranch(p.getProperty(prefix + "referencedBranch")); //$NON-NLS-1$
            project.getReferencedProjects().add(reference);
        }
        readStatus(p, "technicalStatus.", project.getTechnicalStatus()); //$NON-NLS-1$
        readStatus(p, "documentationStatus.", project.getDocumentationStatus()); //$NON-NLS-1$
        if (p.containsKey("statAndLogs.parameters")) { //$NON-NLS-1$
            project.setStatAndLogsSettings(PropertiesFactory.eINSTANCE.createStatAndLogsSettings());
            project.getStatAndLogsSettings().setParameters(readParameters(p, "statAndLogs.parameter.")); //$NON-NLS-1$
        }
        if (p.containsKey("implicitContext.parameters")) { //$NON-NLS-1$
            project.setImplicitContextSettings(PropertiesFactory.eINSTANCE.createImplicitContextSettings());
            project.getImplicitContextSettings()
                    .setParameters(readParameters(p, "implicitContext.parameter.")); //$NON-NLS-1$
        }
        return project;
    }

    public static void writeProject(Project project, File file) throws PersistenceException {
        Properties p = new Properties();
        set(p, "label", project.getLabel()); //$NON-NLS-1$
        set(p, "technicalLabel", project.getTechnicalLabel()); //$NON-NLS-1$
        set(p, "description", project.getDescription()); //$NON-NLS-1$
        set(p, "language", project.getLanguage()); //$NON-NLS-1$
        set(p, "type", project.getType()); //$NON-NLS-1$
        set(p, "local", String.valueOf(project.isLocal())); //$NON-NLS-1$
        set(p, "url", project.getUrl()); //$NON-NLS-1$
        set(p, "productVersion", project.getProductVersion()); //$NON-NLS-1$
        set(p, "author", project.getAuthor() == null ? null : project.getAuthor().getLogin()); //$NON-NLS-1$
        List<ProjectReference> references = project.getReferencedProjects();
        for (int i = 0; i < references.size(); i++) {
            String prefix = "reference." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
            ProjectReference reference = references.get(i);
            set(p, prefix + "project", reference.getReferencedProject().getTechnicalLabel()); //$NON-NLS-1$
            set(p, prefix + "branch", reference.getBranch()); //$NON-NLS-1$
            set(p, prefix + "referencedBranch", reference.getReferencedBranch()); //$NON-NLS-1$
        }
        writeStatus(p, "technicalStatus.", project.getTechnicalStatus()); //$NON-NLS-1$
        writeStatus(p, "documentationStatus.", project.getDocumentationStatus()); //$NON-NLS-1$
        if (project.getStatAndLogsSettings() != null) {
            set(p, "statAndLogs.parameters", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            writeParameters(p, "statAndLogs.parameter.", project.getStatAndLogsSettings().getParameters()); //$NON-NLS-1$
        }
        if (project.getImplicitContextSettings() != null) {
            set(p, "implicitContext.parameters", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            writeParameters(p, "implicitContext.parameter.", //$NON-NLS-1$
                    project.getImplicitContextSettings().getParameters());
        }
        store(p, file, "project"); //$NON-NLS-1$
    }

    private static User readUser(String login) {
        if (login == null) {
            return null;
        }
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(login);
        return user;
    }

    private static void readStatus(Properties p, String prefix, List<Status> list) {
        for (int i = 0; p.containsKey(prefix + i + ".code"); i++) { //$NON-NLS-1$
            Status status = PropertiesFactory.eINSTANCE.createStatus();
            status.setCode(p.getProperty(prefix + i + ".code")); //$NON-NLS-1$
            status.setLabel(p.getProperty(prefix + i + ".label")); //$NON-NLS-1$
            list.add(status);
        }
    }

    private static void writeStatus(Properties p, String prefix, List<Status> list) {
        for (int i = 0; i < list.size(); i++) {
            set(p, prefix + i + ".code", list.get(i).getCode()); //$NON-NLS-1$
            set(p, prefix + i + ".label", list.get(i).getLabel()); //$NON-NLS-1$
        }
    }

    private static ProcessType readProcess(Properties p, String prefix) {
        ProcessType process = TalendFileFactory.eINSTANCE.createProcessType();
        process.setDefaultContext(p.getProperty(prefix + "defaultContext")); //$NON-NLS-1$
        process.setJobType(p.getProperty(prefix + "jobType")); //$NON-NLS-1$
        for (int i = 0; p.containsKey(prefix + "context." + i + ".name"); i++) { //$NON-NLS-1$ //$NON-NLS-2$
            String contextPrefix = prefix + "context." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
            ContextType context = TalendFileFactory.eINSTANCE.createContextType();
            context.setName(p.getProperty(contextPrefix + "name")); //$NON-NLS-1$
            for (int j = 0; p.containsKey(contextPrefix + "param." + j + ".name"); j++) { //$NON-NLS-1$ //$NON-NLS-2$
                String paramPrefix = contextPrefix + "param." + j + "."; //$NON-NLS-1$ //$NON-NLS-2$
                ContextParameterType param = TalendFileFactory.eINSTANCE.createContextParameterType();
                param.setName(p.getProperty(paramPrefix + "name")); //$NON-NLS-1$
                param.setType(p.getProperty(paramPrefix + "type")); //$NON-NLS-1$
                param.setValue(p.getProperty(paramPrefix + "value")); //$NON-NLS-1$
                context.getContextParameter().add(param);
            }
            process.getContext().add(context);
        }
        process.setParameters(readParameters(p, prefix + "parameter.")); //$NON-NLS-1$
        for (int i = 0; p.containsKey(prefix + "node." + i + ".componentName"); i++) { //$NON-NLS-1$ //$NON-NLS-2$
            String nodePrefix = prefix + "node." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
            NodeType node = TalendFileFactory.eINSTANCE.createNodeType();
            node.setComponentName(p.getProperty(nodePrefix + "componentName")); //$NON-NLS-1$
            node.getElementParameter().addAll(readParameters(p, nodePrefix + "parameter.").getElementParameter()); //$NON-NLS-1$
            process.getNode().add(node);
        }
        return process;
    }

    private static void writeProcess(Properties p, String prefix, ProcessType process) {
        if (process == null) {
            return;
        }
        set(p, prefix + "defaultContext", process.getDefaultContext()); //$NON-NLS-1$
        set(p, prefix + "jobType", process.getJobType()); //$NON-NLS-1$
        List<ContextType> contexts = process.getContext();
        for (int i = 0; i < contexts.size(); i++) {
            String contextPrefix = prefix + "context." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
            set(p, contextPrefix + "name", contexts.get(i).getName()); //$NON-NLS-1$
            List<ContextParameterType> params = contexts.get(i).getContextParameter();
            for (int j = 0; j < params.size(); j++) {
                String paramPrefix = contextPrefix + "param." + j + "."; //$NON-NLS-1$ //$NON-NLS-2$
                set(p, paramPrefix + "name", params.get(j).getName()); //$NON-NLS-1$
                set(p, paramPrefix + "type", params.get(j).getType()); //$NON-NLS-1$
                set(p, paramPrefix + "value", params.get(j).getValue()); //$NON-NLS-1$
            }
        }
        writeParameters(p, prefix + "parameter.", process.getParameters()); //$NON-NLS-1$
        List<NodeType> nodes = process.getNode();
        for (int i = 0; i < nodes.size(); i++) {
            String nodePrefix = prefix + "node." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
            set(p, nodePrefix + "componentName", nodes.get(i).getComponentName()); //$NON-NLS-1$
            writeParameterList(p, nodePrefix + "parameter.", nodes.get(i).getElementParameter()); //$NON-NLS-1$
        }
    }

    private static ParametersType readParameters(Properties p, String prefix) {
        ParametersType parameters = TalendFileFactory.eINSTANCE.createParametersType();
        for (int i = 0; p.containsKey(prefix + i + ".name"); i++) { //$NON-NLS-1$
            ElementParameterType param = TalendFileFactory.eINSTANCE.createElementParameterType();
            param.setName(p.getProperty(prefix + i + ".name")); //$NON-NLS-1$
            param.setField(p.getProperty(prefix + i + ".field")); //$NON-NLS-1$
            param.setValue(p.getProperty(prefix + i + ".value")); //$NON-NLS-1$
            param.setContextMode(Boolean.parseBoolean(p.getProperty(prefix + i + ".contextMode"))); //$NON-NLS-1$
            parameters.getElementParameter().add(param);
        }
        return parameters;
    }

    private static void writeParameters(Properties p, String prefix, ParametersType parameters) {
        if (parameters != null) {
            writeParameterList(p, prefix, parameters.getElementParameter());
        }
    }

    private static void writeParameterList(Properties p, String prefix, List<ElementParameterType> list) {
        for (int i = 0; i < list.size(); i++) {
            ElementParameterType param = list.get(i);
            set(p, prefix + i + ".name", param.getName()); //$NON-NLS-1$
            set(p, prefix + i + ".field", param.getField()); //$NON-NLS-1$
            set(p, prefix + i + ".value", param.getValue()); //$NON-NLS-1$
            set(p, prefix + i + ".contextMode", String.valueOf(param.isContextMode())); //$NON-NLS-1$
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void put(org.eclipse.emf.common.util.EMap map, String key, String value) {
        map.put(key, value);
    }

    private static void set(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    private static Properties load(File file) throws PersistenceException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new PersistenceException("Cannot read " + file, e); //$NON-NLS-1$
        }
        return p;
    }

    /**
     * Writes the properties with sorted keys, so that the files read well and compare well.
     */
    private static void store(Properties p, File file, String comment) throws PersistenceException {
        Properties sorted = new Properties() {

            private static final long serialVersionUID = 1L;

            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                return new TreeMap<Object, Object>(p).entrySet();
            }
        };
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            sorted.store(out, comment);
        } catch (IOException e) {
            throw new PersistenceException("Cannot write " + file, e); //$NON-NLS-1$
        }
    }
}
