/*
 * Builds plain-text listings of repository content in one shared buffer: jobs grouped by kind,
 * resource items by type, projects with storage, branch and references, execution and virtual
 * servers, and commands with their status. Each public list method appends lines through addLine
 * and returns this, so calls can be chained, and the text keeps growing until reset is called.
 * Folder trees are walked depth first, with sub-folders before items, both sorted by label
 * ignoring case. Deleted items and items rejected by the filter are left out of the listing. The
 * collected text is then sent to a PrintWriter with print or written to a file with export.
 */
package org.talend.commandline.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.utils.data.container.Container;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.ui.login.LoginHelper;

/**
 * Not thread-safe in practice: every list method appends to the same buffer, so one instance
 * should serve one listing at a time.
 */
public class TextContentFormatter {

    /**
     * Separates the fields that make up one output line.
     */
    private static final String SPACE = " "; //$NON-NLS-1$

    /**
     * Platform line separator appended after every line, so a file exported on Windows gets CRLF
     * line ends.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * One indentation level; addLine repeats it per tab, so tab 2 gives four spaces.
     */
    private static final String TAB_STRING = "  "; //$NON-NLS-1$

    /**
     * Repository singleton taken in the constructor; it supplies the folder trees, item status and
     * the project list.
     */
    private ProxyRepositoryFactory factory;

    /**
     * Accumulated output shared by every list method; reset swaps in a fresh instance.
     */
    private StringBuffer stringBuffer;

    public TextContentFormatter() {
        // The buffer must exist before any list method appends to it.
        this.reset();

        this.factory = ProxyRepositoryFactory.getInstance();
    }

    /**
     * Drops all accumulated text; 200 is only the starting capacity and the buffer grows as lines
     * are added.
     */
    public void reset() {
        stringBuffer = new StringBuffer(200);
    }

    /**
     * Leaves the buffer untouched, so printing twice without reset repeats the text; the flush
     * makes it appear at once.
     */
    public void print(PrintWriter printWriter) {
        printWriter.print(stringBuffer.toString());
        printWriter.flush();
    }

    /**
     * Writes the whole buffer into the file, replacing any earlier content. Errors while closing
     * are swallowed, but read, write or flush errors reach the caller.
     */
    public void export(File file) throws IOException {
        StringReader reader = null;
        FileWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            reader = new StringReader(stringBuffer.toString());
            writer = new FileWriter(file);

            // Copies the text in chunks of at most 1024 chars; read returns -1 once the reader is
            // exhausted.
            char[] buffer = new char[1024];
            int len = 0;

            while ((len = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, len);
            }
            writer.flush();

        } catch (IOException e) {
            // Rethrown so the caller learns of the failure, while the finally block still closes
            // the streams.
            throw e;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                // ignore closing error here.
            }
        }
    }

    /**
     * Prints a section for each of the three job kinds only when its folder tree has content;
     * headings sit at tab 0, contents at tab 1, with no filter and no version suffix.
     */
    public TextContentFormatter listJob() throws Exception {
        RootContainer<String, IRepositoryViewObject> processContainer = getProcessContainer(ERepositoryObjectType.PROCESS);
        RootContainer<String, IRepositoryViewObject> stormProcessContainer = getProcessContainer(ERepositoryObjectType.PROCESS_STORM);
        RootContainer<String, IRepositoryViewObject> mrProcessContainer = getProcessContainer(ERepositoryObjectType.PROCESS_MR);

        if (processContainer != null) {
            printFolder(0, "Standard Jobs"); //$NON-NLS-1$
            listContainer(1, processContainer, null, false);
        }
        if (stormProcessContainer != null) {
            printFolder(0, "Big Data Streaming Jobs"); //$NON-NLS-1$
            listContainer(1, stormProcessContainer, null, false);
        }
        if (mrProcessContainer != null) {
            printFolder(0, "Big Data Batch Jobs"); //$NON-NLS-1$
            listContainer(1, mrProcessContainer, null, false);
        }

        return this;
    }

    /**
     * Returns null both for a null type and for an empty tree, so listJob can use a single null
     * check to skip a section heading.
     */
    private RootContainer<String, IRepositoryViewObject> getProcessContainer(ERepositoryObjectType processType) throws Exception {
        if (processType != null) {
            RootContainer<String, IRepositoryViewObject> processContainer = this.factory.getMetadata(processType);

            if (!processContainer.isEmpty()) {
                return processContainer;
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private void listContainer(int tab, @SuppressWarnings("rawtypes") Container container, ItemFilter itemFilter, boolean withMetadata) {
        if (container.isEmpty()) {
            return;
        }

        List<Container> subContainers = container.getSubContainer();
        // Orders by lower-cased label, with a null label treated as empty so it sorts first;
        // labels b, null and A come out as null, A, b.
        Collections.sort(subContainers, new Comparator<Container>() {

            @Override
            public int compare(Container o1, Container o2) {
                String label = o1.getLabel();
                label = label != null ? label : ""; //$NON-NLS-1$

                String label2 = o2.getLabel();
                label2 = label2 != null ? label2 : ""; //$NON-NLS-1$

                return label.toLowerCase().compareTo(label2.toLowerCase());
            }
        });
        for (Container subContainer : subContainers) {
            // The folder heading is printed even if the filter later accepts nothing inside it,
            // because the filter applies only to items.
            printFolder(tab, subContainer.getLabel());

            listContainer(tab + 1, subContainer, itemFilter, withMetadata);
        }

        List<IRepositoryViewObject> members = container.getMembers();
        Collections.sort(members, new Comparator<IRepositoryViewObject>() {

            @Override
            public int compare(IRepositoryViewObject o1, IRepositoryViewObject o2) {
                String label = o1.getLabel();
                label = label != null ? label : ""; //$NON-NLS-1$

                String label2 = o2.getLabel();
                label2 = label2 != null ? label2 : ""; //$NON-NLS-1$

                return label.toLowerCase().compareTo(label2.toLowerCase());
            }
        });
        // printNode decides per item whether a line is written.
        for (IRepositoryViewObject repositoryObject : members) {
            printNode(tab, repositoryObject, itemFilter, withMetadata);
        }
    }

    /**
     * Wraps the label in brackets; label Jobs at tab 1 becomes two spaces followed by [Jobs].
     */
    private void printFolder(int tab, String label) {
        StringBuffer buffer = new StringBuffer(50);

        buffer.append("["); //$NON-NLS-1$
        buffer.append(label);
        buffer.append("]"); //$NON-NLS-1$

        addLine(tab, buffer.toString());
    }

    private void printNode(int tab, IRepositoryViewObject repositoryObject, ItemFilter itemFilter, boolean withMetadata) {
        // Only items whose repository status is not DELETED and that the filter accepts get a
        // line.
        if (this.factory.getStatus(repositoryObject) != ERepositoryStatus.DELETED && new ItemsHelper().filterAcceptItem(itemFilter, repositoryObject.getProperty().getItem())) {
            StringBuffer buffer = new StringBuffer(50);

            buffer.append(repositoryObject.getLabel());

            // With metadata, an item labelled myJob at version 0.1 is printed as myJob [v0.1].
            if (withMetadata) {
                printMetadata(repositoryObject, buffer);
            }

            addLine(tab, buffer.toString());
        }
    }

    private void printMetadata(IRepositoryViewObject repositoryObject, StringBuffer buffer) {
        buffer.append(SPACE);

        buffer.append("["); //$NON-NLS-1$
        buffer.append("v"); //$NON-NLS-1$
        buffer.append(repositoryObject.getVersion());
        buffer.append("]"); //$NON-NLS-1$
    }

    /**
     * Indentation, text and line separator are always appended together, so every entry ends up on
     * its own line.
     */
    private void addLine(int tab, String string) {
        for (int i = 0; i < tab; i++) {
            stringBuffer.append(TAB_STRING);
        }

        stringBuffer.append(string);
        stringBuffer.append(LINE_SEPARATOR);
    }

    /**
     * Writes one line per project, or one per branch for a Git-stored project when showBranch is
     * set. If the branch lookup returns null, that project gets no line at all.
     */
    public TextContentFormatter listProject(boolean showBranch) throws Exception {
        Project[] projects = factory.readProject();
        LoginHelper loginHelper = LoginHelper.getInstance();

        for (Project project : projects) {

            String storage = null;
            boolean isVersionControlProject = false;

            // Remote projects take their storage name from the project URL; only GIT storage marks
            // a project as version controlled.
            if (!project.isLocal()) {
                ProjectUrl projectUrl = ProjectUrlHelper.fromUrl(project.getEmfProject().getUrl());
                ProjectUrl.ProjectStorage pStorage = projectUrl.getStorage();
                if (pStorage == ProjectUrl.ProjectStorage.GIT) {
                    isVersionControlProject = true;
                }
                storage = pStorage.toString();
            } else {
                storage = "Local"; //$NON-NLS-1$
            }

            if (isVersionControlProject && showBranch) {
                List<String> branchList = loginHelper.getProjectBranches(project, false);
                if (branchList != null) {
                    for (String name : branchList) {
                        addProjectInfors(project, storage, name);
                    }
                }
            } else {
                // Passes an empty branch rather than null, so the line still ends with branch=[]
                // and only references without a branch are kept.
                addProjectInfors(project, storage, ""); //$NON-NLS-1$
            }
        }

        return this;
    }

    /**
     * Builds one line such as TECH (Label) java desc=[text] storage=[Local] branch=[]
     * reference=[REF/main], with the reference part present only when some reference applies.
     */
    private void addProjectInfors(Project project, String storage, String branch) {
        StringBuffer buffer = new StringBuffer(50);
        buffer.append(project.getTechnicalLabel());
        buffer.append(SPACE);

        buffer.append("("); //$NON-NLS-1$
        buffer.append(project.getLabel());
        buffer.append(")"); //$NON-NLS-1$
        buffer.append(SPACE);

        buffer.append(project.getLanguage().getName());
        buffer.append(SPACE);

        buffer.append("desc=["); //$NON-NLS-1$
        buffer.append(project.getDescription());
        buffer.append("]"); //$NON-NLS-1$
        buffer.append(SPACE);

        buffer.append("storage=["); //$NON-NLS-1$
        buffer.append(storage);
        buffer.append("]"); //$NON-NLS-1$

        if (branch != null) {
            buffer.append(SPACE);
            buffer.append("branch=["); //$NON-NLS-1$
            buffer.append(branch);
            buffer.append("]"); //$NON-NLS-1$
        }

        // referenced projects and their branches:
        List<ProjectReference> referencedProjects = project.getProjectReferenceList(true);
        if (!referencedProjects.isEmpty()) {
            StringBuffer refSB = new StringBuffer();
            for (int i = 0; i < referencedProjects.size(); i++) {
                ProjectReference pr = referencedProjects.get(i);
                // A reference without a branch applies to every branch; one with a branch is kept
                // only when it matches the branch being printed.
                if (pr.getBranch() != null && !pr.getBranch().equals(branch)) {
                    continue; // reference belongs to another branch
                }
                refSB.append(pr.getReferencedProject().getTechnicalLabel());
                if (pr.getReferencedBranch() != null) {
                    refSB.append('/');
                    refSB.append(pr.getReferencedBranch());
                }
                // The comma depends on the position in the full list, not among kept entries, so
                // with A kept and a last entry B skipped the text is A, and the trailing comma is
                // removed below.
                if (i < referencedProjects.size() - 1) {
                    refSB.append(','); // not the last one.
                }
            }
            // Adds the reference part only when at least one reference was kept, after trimming a
            // dangling comma.
            if (refSB.length() > 0) {
                char endChar = refSB.charAt(refSB.length() - 1);
                if (endChar == ',') {
                    refSB.deleteCharAt(refSB.length() - 1);
                }
                if (refSB.length() > 0) {
                    buffer.append(SPACE);
                    buffer.append("reference=["); //$NON-NLS-1$
                    buffer.append(refSB.toString());
                    buffer.append("]"); //$NON-NLS-1$
                }
            }
        }

        addLine(0, buffer.toString());
    }

    /**
     * One line per server at tab 0, using the same format that printExecutionServer returns.
     */
    public TextContentFormatter listExecutionServer(Collection<ExecutionServer> collection) throws Exception {
        for (ExecutionServer executionServer : collection) {
            addLine(0, printExecutionServer(executionServer));
        }
        return this;
    }

    /**
     * Returns the text without touching the buffer, as label
     * [host:port:fileTransferPort:monitoringPort] followed by (description) when a description is
     * set.
     */
    public String printExecutionServer(ExecutionServer executionServer) {
        StringBuffer buffer = new StringBuffer(50);
        buffer.append(executionServer.getLabel());
        buffer.append(" ["); //$NON-NLS-1$
        buffer.append(executionServer.getHost());
        buffer.append(":"); //$NON-NLS-1$
        buffer.append(executionServer.getPort());
        buffer.append(":"); //$NON-NLS-1$
        buffer.append(executionServer.getFileTransfertPort());
        buffer.append(":"); //$NON-NLS-1$
        buffer.append(executionServer.getMonitoringPort());
        buffer.append("]"); //$NON-NLS-1$

        if (executionServer.getDescription() != null) {
            buffer.append(" ("); //$NON-NLS-1$
            buffer.append(executionServer.getDescription());
            buffer.append(")"); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    /**
     * Each virtual server line lists the labels of its assigned servers in brackets, or notes that
     * it has none, followed by the description when set.
     */
    public TextContentFormatter listExecutionVirtualServer(Collection<ExecutionVirtualServer> collection) throws Exception {
        for (ExecutionVirtualServer executionVirtualServer : collection) {
            StringBuffer buffer = new StringBuffer(50);
            buffer.append(executionVirtualServer.getLabel());
            if (executionVirtualServer.getExecutionServers().size() > 0) {
                buffer.append(" ["); //$NON-NLS-1$
                // The flag places ", " before every label except the first, so servers a and b
                // give [a, b].
                boolean comma = false;
                for (ExecutionServer executionServer : executionVirtualServer.getExecutionServers()) {
                    if (comma) {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                    buffer.append(executionServer.getLabel());
                    comma = true;
                }
                buffer.append("]"); //$NON-NLS-1$
            } else {
                buffer.append(" don't have any assignment"); //$NON-NLS-1$
            }

            if (executionVirtualServer.getDescription() != null) {
                buffer.append(" ("); //$NON-NLS-1$
                buffer.append(executionVirtualServer.getDescription());
                buffer.append(")"); //$NON-NLS-1$
            }
            addLine(0, buffer.toString());
        }
        return this;
    }

    public TextContentFormatter listCommands(List<JavaServerCommand> commands) {
        for (JavaServerCommand command : commands) {
            int id = CommandLineApplication.getState().getCommandId(command);
            CommandStatus status = CommandLineApplication.getState().getCommandStatus(id);

            StringBuffer buffer = new StringBuffer(50);
            buffer.append(id);

            if (command.getGroupCommand() != null) {
                int groupCmdId = CommandLineApplication.getState().getCommandId(command.getGroupCommand());
                buffer.append(" child of ");
                buffer.append(groupCmdId);
            }
            buffer.append(":");
            buffer.append(status.getLevel().toString());
            buffer.append(SPACE);
            buffer.append(command.toString());
            addLine(0, buffer.toString());
        }

        return this;
    }

    /**
     * Defaults to printing a heading per repository type.
     */
    public TextContentFormatter listItem(ItemFilter itemFilter, boolean withMetadata) throws Exception {
        return this.listItem(itemFilter, withMetadata, true);
    }

    /**
     * Visits every resource-item type and lists its tree only if getType finds an accepted item in
     * it. In heading mode, the item type found is recorded, so a tree whose items resolve to an
     * already-printed type is skipped. Without headings nothing is recorded, so such trees are
     * listed again at tab 0.
     */
    public TextContentFormatter listItem(ItemFilter itemFilter, boolean withMetadata, boolean hasRootLevel) throws Exception {
        List<ERepositoryObjectType> rootContainerList = new ArrayList<ERepositoryObjectType>();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.isResourceItem()) {
                RootContainer<String, IRepositoryViewObject> rootContainer = factory.getMetadata(type);

                ERepositoryObjectType containerType = getType(rootContainer, itemFilter);

                if(type != null && containerType != null && !rootContainerList.contains(containerType)){

                    if (hasRootLevel) { // have type level
                        rootContainerList.add(containerType);
                        // The heading is the enum constant name of the type being visited.
                        printFolder(0, type.name());
                        listContainer(1, rootContainer, itemFilter, withMetadata);
                    } else {// direct same level for subtypes
                        listContainer(0, rootContainer, itemFilter, withMetadata);
                    }

                }

            }
        }
        return this;
    }

    // returns the type of the first item accepted by the filter, searching members before sub containers
    @SuppressWarnings("unchecked")
    private ERepositoryObjectType getType(@SuppressWarnings("rawtypes") Container container, ItemFilter itemFilter) {
        if (container.isEmpty()) {
            return null;
        }

        List<IRepositoryViewObject> members = container.getMembers();

        for (IRepositoryViewObject repositoryObject : members) {
            // Unlike printNode, this check does not look at DELETED status, only at the filter.
            if(new ItemsHelper().filterAcceptItem(itemFilter, repositoryObject.getProperty().getItem())){
                return repositoryObject.getRepositoryObjectType();
            }
        }

        List<Container> subContainers = container.getSubContainer();

        for(Container subContainer : subContainers){

            ERepositoryObjectType type = getType(subContainer, itemFilter);

            if(type != null){
                return type;
            }
        }

        return null;
    }

}
