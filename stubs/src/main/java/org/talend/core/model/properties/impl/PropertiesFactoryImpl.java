// Stand-in for the host studio's org.talend.core.model.properties.impl.PropertiesFactoryImpl
// (the repository model's factory and beans).
package org.talend.core.model.properties.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.ImplicitContextSettings;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.DelimitedFileConnectionItem;
import org.talend.core.model.properties.JobDocumentationItem;
import org.talend.core.model.properties.JobletDocumentationItem;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;
import org.talend.core.model.properties.StatAndLogsSettings;
import org.talend.core.model.properties.Status;
import org.talend.core.model.properties.User;
import org.talend.designer.core.model.utils.emf.component.IMPORTType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

/**
 * Creates the repository model beans: plain EObjects holding their values and lists.
 */
public class PropertiesFactoryImpl implements PropertiesFactory {

    public Project createProject() {
        return new ProjectImpl();
    }

    public ProjectReference createProjectReference() {
        return new ProjectReferenceImpl();
    }

    public Property createProperty() {
        return new PropertyImpl();
    }

    public ProcessItem createProcessItem() {
        return new ProcessItemImpl();
    }

    public JobletProcessItem createJobletProcessItem() {
        return new JobletProcessItemImpl();
    }

    public JobDocumentationItem createJobDocumentationItem() {
        return new JobDocumentationItemImpl();
    }

    public JobletDocumentationItem createJobletDocumentationItem() {
        return new JobletDocumentationItemImpl();
    }

    public DatabaseConnectionItem createDatabaseConnectionItem() {
        return new DatabaseConnectionItemImpl();
    }

    public DelimitedFileConnectionItem createDelimitedFileConnectionItem() {
        return new DelimitedFileConnectionItemImpl();
    }

    public RoutineItem createRoutineItem() {
        return new RoutineItemImpl();
    }

    public SQLPatternItem createSQLPatternItem() {
        return new SQLPatternItemImpl();
    }

    public FolderItem createFolderItem() {
        return new FolderItemImpl();
    }

    public Status createStatus() {
        return new StatusImpl();
    }

    public User createUser() {
        return new UserImpl();
    }

    public StatAndLogsSettings createStatAndLogsSettings() {
        return new StatAndLogsSettingsImpl();
    }

    public ImplicitContextSettings createImplicitContextSettings() {
        return new ImplicitContextSettingsImpl();
    }

    /**
     * Like every bean here, it keeps eStaticClass from MinimalEObjectImpl, so eClass() gives
     * Ecore's generic EObject class, not a model class, and reflective eGet or eSet sees none of
     * its features; its setters also send adapters no notifications, which generated EMF setters
     * do.
     */
    static class ProjectImpl extends MinimalEObjectImpl.Container implements Project {

        private String label;

        private String technicalLabel;

        private String description;

        private String language;

        private String type;

        private String url;

        private String productVersion;

        private boolean local;

        private User author;

        /**
         * A plain BasicEList: added objects get no eContainer, duplicates are allowed and changes
         * are not notified, unlike the model's object lists.
         */
        private final EList<ProjectReference> referencedProjects = new BasicEList<ProjectReference>();

        private final EList<Status> technicalStatus = new BasicEList<Status>();

        private final EList<Status> documentationStatus = new BasicEList<Status>();

        private StatAndLogsSettings statAndLogsSettings;

        private ImplicitContextSettings implicitContextSettings;

        public String getLabel() {
            return label;
        }

        public void setLabel(String value) {
            label = value;
        }

        public String getTechnicalLabel() {
            return technicalLabel;
        }

        public void setTechnicalLabel(String value) {
            technicalLabel = value;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String value) {
            description = value;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String value) {
            language = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String value) {
            type = value;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String value) {
            url = value;
        }

        public String getProductVersion() {
            return productVersion;
        }

        public void setProductVersion(String value) {
            productVersion = value;
        }

        public boolean isLocal() {
            return local;
        }

        public void setLocal(boolean value) {
            local = value;
        }

        public User getAuthor() {
            return author;
        }

        public void setAuthor(User value) {
            author = value;
        }

        public EList<ProjectReference> getReferencedProjects() {
            return referencedProjects;
        }

        public EList<Status> getTechnicalStatus() {
            return technicalStatus;
        }

        public EList<Status> getDocumentationStatus() {
            return documentationStatus;
        }

        public StatAndLogsSettings getStatAndLogsSettings() {
            return statAndLogsSettings;
        }

        public void setStatAndLogsSettings(StatAndLogsSettings value) {
            statAndLogsSettings = value;
        }

        public ImplicitContextSettings getImplicitContextSettings() {
            return implicitContextSettings;
        }

        public void setImplicitContextSettings(ImplicitContextSettings value) {
            implicitContextSettings = value;
        }
    }

    static class ProjectReferenceImpl extends MinimalEObjectImpl.Container implements ProjectReference {

        private Project referencedProject;

        private String branch;

        private String referencedBranch;

        public Project getReferencedProject() {
            return referencedProject;
        }

        public void setReferencedProject(Project value) {
            referencedProject = value;
        }

        public String getBranch() {
            return branch;
        }

        public void setBranch(String value) {
            branch = value;
        }

        public String getReferencedBranch() {
            return referencedBranch;
        }

        public void setReferencedBranch(String value) {
            referencedBranch = value;
        }
    }

    static class PropertyImpl extends MinimalEObjectImpl.Container implements Property {

        private String id;

        private String label;

        private String version;

        private String statusCode;

        private User author;

        /**
         * A raw BasicEMap accepts any key and value types and notifies no changes, unlike the
         * generated model's typed map.
         */
        @SuppressWarnings("rawtypes")
        private final EMap additionalProperties = new BasicEMap();

        private Item item;

        public String getId() {
            return id;
        }

        public void setId(String value) {
            id = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String value) {
            label = value;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String value) {
            version = value;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(String value) {
            statusCode = value;
        }

        public User getAuthor() {
            return author;
        }

        public void setAuthor(User value) {
            author = value;
        }

        @SuppressWarnings("rawtypes")
        public EMap getAdditionalProperties() {
            return additionalProperties;
        }

        public Item getItem() {
            return item;
        }

        /** Sets both ends of the property-item link, as the bidirectional EMF reference does. */
        public void setItem(Item value) {
            item = value;
            if (value != null && value.getProperty() != this) {
                value.setProperty(this);
            }
        }

        /**
         * Ignores its argument, whereas the generated model stores the item as this property's
         * parent.
         */
        public void setParentItem(Item value) {
            // nothing here reads the parent item
        }
    }

    static class ItemStateImpl extends MinimalEObjectImpl.Container implements ItemState {

        private String path = ""; //$NON-NLS-1$

        private boolean deleted;

        public String getPath() {
            return path;
        }

        public void setPath(String value) {
            path = value;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean value) {
            deleted = value;
        }
    }

    static class ItemImpl extends MinimalEObjectImpl.Container implements Item {

        private Property property;

        /**
         * Created with the item, so it is never null here; in the generated model the state is a
         * separate reference that stays null until it is set.
         */
        private final ItemState state = new ItemStateImpl();

        public Property getProperty() {
            return property;
        }

        /** Sets both ends of the property-item link, as the bidirectional EMF reference does. */
        public void setProperty(Property value) {
            property = value;
            if (value != null && value.getItem() != this) {
                value.setItem(this);
            }
        }

        public ItemState getState() {
            return state;
        }

        /**
         * Ignores its argument, unlike the generated model, which stores the folder as the item's
         * parent.
         */
        public void setParent(EObject value) {
            // nothing here reads the parent
        }
    }

    static class ProcessItemImpl extends ItemImpl implements ProcessItem {

        private ProcessType process;

        public ProcessType getProcess() {
            return process;
        }

        public void setProcess(ProcessType value) {
            process = value;
        }
    }

    static class JobletProcessItemImpl extends ItemImpl implements JobletProcessItem {

        private ProcessType jobletProcess;

        public ProcessType getJobletProcess() {
            return jobletProcess;
        }

        public void setJobletProcess(ProcessType value) {
            jobletProcess = value;
        }
    }

    static class JobDocumentationItemImpl extends ItemImpl implements JobDocumentationItem {
    }

    static class JobletDocumentationItemImpl extends ItemImpl implements JobletDocumentationItem {
    }

    static class DatabaseConnectionItemImpl extends ItemImpl implements DatabaseConnectionItem {
    }

    static class DelimitedFileConnectionItemImpl extends ItemImpl implements DelimitedFileConnectionItem {
    }

    static class RoutineItemImpl extends ItemImpl implements RoutineItem {

        private boolean builtIn;

        private String packageType;

        private final EList<IMPORTType> imports = new BasicEList<IMPORTType>();

        public boolean isBuiltIn() {
            return builtIn;
        }

        public void setBuiltIn(boolean value) {
            builtIn = value;
        }

        public String getPackageType() {
            return packageType;
        }

        public void setPackageType(String value) {
            packageType = value;
        }

        public EList<IMPORTType> getImports() {
            return imports;
        }
    }

    static class SQLPatternItemImpl extends ItemImpl implements SQLPatternItem {

        private boolean system;

        public boolean isSystem() {
            return system;
        }

        public void setSystem(boolean value) {
            system = value;
        }
    }

    static class FolderItemImpl extends ItemImpl implements FolderItem {

        /**
         * Holds items without becoming their container, so eContainer() of a child stays null.
         */
        private final EList<Item> children = new BasicEList<Item>();

        public EList<Item> getChildren() {
            return children;
        }
    }

    static class StatusImpl extends MinimalEObjectImpl.Container implements Status {

        private String code;

        private String label;

        public String getCode() {
            return code;
        }

        public void setCode(String value) {
            code = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String value) {
            label = value;
        }
    }

    static class UserImpl extends MinimalEObjectImpl.Container implements User {

        private String login;

        public String getLogin() {
            return login;
        }

        public void setLogin(String value) {
            login = value;
        }

        /**
         * Drops the value, whereas the generated User stores it as its password.
         */
        public void setPassword(String value) {
            // nothing here reads the password
        }
    }

    static class StatAndLogsSettingsImpl extends MinimalEObjectImpl.Container implements StatAndLogsSettings {

        private ParametersType parameters;

        public ParametersType getParameters() {
            return parameters;
        }

        public void setParameters(ParametersType value) {
            parameters = value;
        }
    }

    static class ImplicitContextSettingsImpl extends MinimalEObjectImpl.Container implements ImplicitContextSettings {

        private ParametersType parameters;

        public ParametersType getParameters() {
            return parameters;
        }

        public void setParameters(ParametersType value) {
            parameters = value;
        }
    }
}
