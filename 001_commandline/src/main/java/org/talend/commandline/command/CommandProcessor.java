/*
 * Carries out the built-in commands against the repository, the logged-on project and its jobs.
 * Most public methods first check the shared state from CommandLineApplication.getState()
 * (initialized, or logged on), then hand the work to RepositoryHandler, ItemsHelper, JobHandler,
 * TextContentFormatter, an execution server helper or the repository factory. Logon and logoff
 * reset the codeGenerated flag, and generateCode sets it, so code templates are built at most once
 * per logon. Job scripts and metadata CSV files are parsed here into repository items. Job runs
 * pass through a result folder that records either the outputs or the failure before the exception
 * is rethrown.
 */
package org.talend.commandline.command;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.mode.Mode;
import org.talend.commandline.util.ClassImplementationHelper;
import org.talend.commandline.util.CodeGeneratorHandler;
import org.talend.commandline.util.IExecutionServerHelper;
import org.talend.commandline.util.ItemsHelper;
import org.talend.commandline.util.JobExecutionResultHelper;
import org.talend.commandline.util.JobHandler;
import org.talend.commandline.util.RepositoryHandler;
import org.talend.commandline.util.TextContentFormatter;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ITDQItemService;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.services.IComponentsLocalProviderService;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManagerFactory;

/**
 * Does the work of the built-in commands on the repository, the logged-on project and its jobs.
 */
public class CommandProcessor {

    /**
     * The name under which the execution server helper is registered as a class implementation.
     */
    private static final String EXECUTION_SERVER_HELPER = "ExecutionServerHelper"; //$NON-NLS-1$

    /**
     * Preference key for the user components folder; setUserComponentPath stores an absolute path
     * under it and clearUserComponentPath stores an empty string.
     */
    private static final String USER_COMPONENTS_FOLDER = "USER_COMPONENTS_FOLDER"; //$NON-NLS-1$

    /**
     * Header of the CSV column that holds each metadata item's label, matched ignoring case, so
     * "name" or "NAME" also match.
     */
    private static final String METADATA_NAME = "Name"; //$NON-NLS-1$

    /**
     * Built lazily by getItemsHelper on first use, then reused for every later call on this
     * processor.
     */
    private ItemsHelper itemsHelper;

    /**
     * Runs without any state check; the list is returned as RepositoryHandler.init gives it.
     */
    public List<String> init(ConnectionBean connectionBean) throws Exception {
        return new RepositoryHandler().init(connectionBean);
    }

    /**
     * Logs on the project (and its references); templates are generated at once when asked.
     */
    public void logonProject(String projectTechnicalLabel, String userLogin, String userPassword, boolean generateTemplates,
            String branchSelection, boolean readOnly) throws Exception {
        // Logon needs an initialized repository; without one, IllegalStateException is thrown
        // before anything is changed.
        checkInitialized();
        new RepositoryHandler().logonProject(projectTechnicalLabel, branchSelection, userLogin, userPassword);
        CommandLineApplication.getState().setLoggedOnProject(true);
        // Cleared so that templates from a previous logon are never taken as valid for this one;
        // generateCode rebuilds them when next needed.
        CommandLineApplication.getState().setCodeGenerated(false);
        // With generateTemplates false, the first export or run builds the templates instead,
        // because each of those calls generateCode.
        if (generateTemplates) {
            generateCode();
        }
    }

    public void logoffProject() throws Exception {
        checkLogged();
        ProxyRepositoryFactory.getInstance().logOffProject();
        // Both flags are reset, so later commands fail checkLogged and the next logon regenerates
        // the templates.
        CommandLineApplication.getState().setLoggedOnProject(false);
        CommandLineApplication.getState().setCodeGenerated(false);
    }

    public void listJob(PrintWriter printWriter) throws Exception {
        checkLogged();
        // The formatter collects the lines first; print then writes them all to the given writer.
        new TextContentFormatter().listJob().print(printWriter);
    }

    public void listItem(PrintWriter printWriter, ItemFilter itemFilter, boolean withMetadata) throws Exception {
        checkLogged();
        new TextContentFormatter().listItem(itemFilter, withMetadata).print(printWriter);
    }

    public void listExecutionServer(PrintWriter printWriter) throws Exception {
        checkLogged();
        // Physical servers are added before virtual ones on the same formatter, and everything is
        // printed once at the end.
        IExecutionServerHelper helper = getExecutionServerHelper();
        new TextContentFormatter().listExecutionServer(helper.listExecutionServers())
                .listExecutionVirtualServer(helper.listExecutionVirtualServers()).print(printWriter);
    }

    /**
     * Runs each line of the script file as a command, writing the status of the commands to the workspace
     * status.log file.
     */
    public void processScriptFile(Mode mode, OutputStream outputStream, String scriptPath) throws Exception {
        // The whole script is read in UTF-8 before the first command, so an unreadable file fails
        // before any command runs.
        List<String> lines = Files.readAllLines(new File(scriptPath).toPath(), StandardCharsets.UTF_8);
        // A single handler executes every line of the script.
        CommandLineHandler handler = new CommandLineHandler(mode, outputStream, true).init();
        for (String line : lines) {
            // Lines that are empty or hold only whitespace are skipped; other lines are passed
            // untrimmed.
            if (line.trim().length() > 0) {
                handler.execute(line);
            }
        }
    }

    public List<String> importItems(String source, ItemFilter itemFilter, boolean overwrite, boolean importStatus,
            boolean importStatslogs, boolean importRefprojects, boolean importImplicit) throws Exception {
        checkLogged();
        // Each import gets a new JobHandler.
        return getItemsHelper().importItems(source, itemFilter, overwrite, importStatus, importStatslogs, importRefprojects,
                importImplicit, new JobHandler());
    }

    public void exportItems(String destination, ItemFilter itemFilter, boolean withDependencies) throws Exception {
        checkLogged();
        getItemsHelper().exportItems(destination, itemFilter, withDependencies);
    }

    public void deleteItems(ItemFilter itemFilter) throws Exception {
        checkLogged();
        getItemsHelper().deleteItems(itemFilter);
    }

    public void changeVersion(String newVersion, boolean fixLatestVersion, boolean dependencies, ItemFilter itemFilter)
            throws Exception {
        checkLogged();
        getItemsHelper().changeVersions(newVersion, fixLatestVersion, dependencies, itemFilter);
    }

    public void changeStatus(String newStatusCode, boolean dependencies, ItemFilter itemFilter) throws Exception {
        checkLogged();
        getItemsHelper().changeStatus(newStatusCode, dependencies, itemFilter);
    }

    /**
     * Creates (or with overWrite replaces the design of) a job from a job script: one statement a line, blank
     * lines and lines starting with # ignored.
     * <ul>
     * <li><code>context GROUP</code>: a context group; the first one is the default;</li>
     * <li><code>parameter GROUP NAME=VALUE</code>: a parameter of a context group;</li>
     * <li><code>component TYPE UNIQUE_NAME [NAME=VALUE]...</code>: a component and its parameters.</li>
     * </ul>
     */
    public void createJob(String jobName, String scriptFile, boolean overWrite) throws Exception {
        checkLogged();
        // The script is parsed before the repository is searched, so a bad statement throws
        // IllegalArgumentException before any item is created or saved.
        ProcessType process = parseJobScript(scriptFile);
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        for (IRepositoryViewObject object : factory.getAll(ERepositoryObjectType.PROCESS)) {
            // Job names are compared ignoring case, so "MyJob" matches an existing "myjob"; the
            // first match found is the one handled.
            if (object.getLabel().equalsIgnoreCase(jobName)) {
                if (!overWrite) {
                    throw new IllegalStateException("Job " + jobName + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Overwriting replaces only the process design; the existing item keeps its
                // property (id, label, version) and is saved in place.
                ProcessItem item = (ProcessItem) object.getProperty().getItem();
                item.setProcess(process);
                factory.save(item);
                return;
            }
        }
        // A new job gets a fresh property (version 0.1, current user as author) and is created at
        // the root folder, the empty path.
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        item.setProperty(createProperty(jobName));
        item.setProcess(process);
        factory.create(item, new Path("")); //$NON-NLS-1$
    }

    private ProcessType parseJobScript(String scriptFile) throws Exception {
        TalendFileFactory fileFactory = TalendFileFactory.eINSTANCE;
        ProcessType process = fileFactory.createProcessType();
        Map<String, ContextType> contexts = new LinkedHashMap<String, ContextType>();
        List<String> lines = Files.readAllLines(new File(scriptFile).toPath(), StandardCharsets.UTF_8);
        // Line numbers in error messages count from 1 and include blank and comment lines, so they
        // match the file as seen in an editor.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
                continue;
            }
            // Words are split on runs of whitespace, so no name or value can contain a space.
            String[] words = line.split("\\s+"); //$NON-NLS-1$
            // A context statement needs exactly two words. If a group name is repeated, a second
            // context is added to the process and the map then points to it, so later parameters
            // of that name go to the second one.
            if ("context".equals(words[0]) && words.length == 2) { //$NON-NLS-1$
                ContextType context = fileFactory.createContextType();
                context.setName(words[1]);
                contexts.put(words[1], context);
                process.getContext().add(context);
                // Only the first context statement sets the default context; later groups never
                // change it.
                if (process.getDefaultContext() == null) {
                    process.setDefaultContext(words[1]);
                }
            } else if ("parameter".equals(words[0]) && words.length == 3 && contexts.containsKey(words[1]) //$NON-NLS-1$
                    && words[2].indexOf('=') > 0) {
                ContextParameterType parameter = fileFactory.createContextParameterType();
                // The split happens at the first '=', so "url=a=b" gives the name "url" and the
                // value "a=b".
                parameter.setName(words[2].substring(0, words[2].indexOf('=')));
                parameter.setValue(words[2].substring(words[2].indexOf('=') + 1));
                parameter.setType("id_String"); //$NON-NLS-1$
                contexts.get(words[1]).getContextParameter().add(parameter);
            } else if ("component".equals(words[0]) && words.length >= 3) { //$NON-NLS-1$
                NodeType node = fileFactory.createNodeType();
                node.setComponentName(words[1]);
                node.getElementParameter().add(createParameter("UNIQUE_NAME", words[2])); //$NON-NLS-1$
                for (int w = 3; w < words.length; w++) {
                    int index = words[w].indexOf('=');
                    // An index of -1 (no '=') or 0 (empty name) both stop the whole parse, and
                    // nothing of the script is kept.
                    if (index <= 0) {
                        throw new IllegalArgumentException(scriptFile + ":" + (i + 1) + ": NAME=VALUE expected: " + words[w]); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    node.getElementParameter().add(createParameter(words[w].substring(0, index), words[w].substring(index + 1)));
                }
                process.getNode().add(node);
            } else {
                // Also reached by a known keyword with the wrong word count, such as "context"
                // alone or "context a b".
                throw new IllegalArgumentException(scriptFile + ":" + (i + 1) + ": unknown statement: " + line); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return process;
    }

    private ElementParameterType createParameter(String name, String value) {
        ElementParameterType parameter = TalendFileFactory.eINSTANCE.createElementParameterType();
        parameter.setName(name);
        // Every element parameter is given the TEXT field, whatever its value looks like.
        parameter.setField("TEXT"); //$NON-NLS-1$
        parameter.setValue(value);
        return parameter;
    }

    /**
     * Creates one database connection of the metadata per data line of the CSV file. The first line names the
     * columns: "Name" (required) and any connection setting (e.g. DbType, Url, Login, Password, Schema).
     */
    public void importDatabaseMetadata(String filePath) throws Exception {
        checkLogged();
        importMetadata(filePath, ERepositoryObjectType.METADATA_CONNECTIONS);
    }

    /**
     * Creates one delimited file description of the metadata per data line of the CSV file. The first line names
     * the columns: "Name" (required) and any file setting (e.g. FilePath, FieldSeparator, Header, Encoding).
     */
    public void importDelimitedMetadata(String filePath) throws Exception {
        checkLogged();
        importMetadata(filePath, ERepositoryObjectType.METADATA_FILE_DELIMITED);
    }

    @SuppressWarnings("unchecked")
    private void importMetadata(String filePath, ERepositoryObjectType type) throws Exception {
        // Lines are split on bare commas with no quoting, so a value can never contain a comma.
        List<String> lines = Files.readAllLines(new File(filePath).toPath(), StandardCharsets.UTF_8);
        if (lines.isEmpty()) {
            throw new IllegalArgumentException(filePath + ": no column names line"); //$NON-NLS-1$
        }
        // The limit -1 keeps trailing empty fields: "Name,Url," gives three columns, so every data
        // row must then have three values too.
        String[] columns = lines.get(0).split(",", -1); //$NON-NLS-1$
        int nameColumn = -1;
        for (int c = 0; c < columns.length; c++) {
            columns[c] = columns[c].trim();
            // If several columns are named Name, the last one is used as the label.
            if (METADATA_NAME.equalsIgnoreCase(columns[c])) {
                nameColumn = c;
            }
        }
        if (nameColumn < 0) {
            throw new IllegalArgumentException(filePath + ": no \"" + METADATA_NAME + "\" column"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<String> labels = new ArrayList<String>();
        // Existing labels are kept in lower case so that clashes are found ignoring case; labels
        // from the file are added as rows are read, so duplicates within the file are caught as
        // well.
        for (IRepositoryViewObject object : factory.getAll(type)) {
            labels.add(object.getLabel().toLowerCase());
        }
        List<Item> items = new ArrayList<Item>();
        // Every row is validated before any item is created, so a bad row anywhere in the file
        // stops the import before the repository is touched.
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i).trim().isEmpty()) {
                continue;
            }
            String[] values = lines.get(i).split(",", -1); //$NON-NLS-1$
            // With the columns "Name,Url", the row "db1" has one value where two are expected, and
            // " ,x" has an empty name; both throw with the row's line number counted from 1.
            if (values.length != columns.length || values[nameColumn].trim().isEmpty()) {
                throw new IllegalArgumentException(filePath + ":" + (i + 1) + ": " + columns.length //$NON-NLS-1$ //$NON-NLS-2$
                        + " values with a name expected"); //$NON-NLS-1$
            }
            String label = values[nameColumn].trim();
            if (labels.contains(label.toLowerCase())) {
                throw new IllegalArgumentException(filePath + ":" + (i + 1) + ": " + label + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            labels.add(label.toLowerCase());
            // Any type other than METADATA_CONNECTIONS gets a delimited file item; the two public
            // callers pass only these two types.
            Item item = type == ERepositoryObjectType.METADATA_CONNECTIONS ? PropertiesFactory.eINSTANCE
                    .createDatabaseConnectionItem() : PropertiesFactory.eINSTANCE.createDelimitedFileConnectionItem();
            item.setProperty(createProperty(label));
            for (int c = 0; c < columns.length; c++) {
                if (c != nameColumn) {
                    // All other columns become additional properties keyed by their trimmed
                    // header. Values are trimmed, and an empty value is stored as "".
                    item.getProperty().getAdditionalProperties().put(columns[c], values[c].trim());
                }
            }
            items.add(item);
        }
        for (Item item : items) {
            factory.create(item, new Path("")); //$NON-NLS-1$
        }
    }

    /**
     * Each call takes a new id from the factory and sets version 0.1 with the repository's current
     * user as author.
     */
    private Property createProperty(String label) throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(factory.getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        property.setAuthor(factory.getRepositoryContext().getUser());
        return property;
    }

    /**
     * Sets the folder of the user's own components.
     */
    public void setUserComponentPath(String path) {
        File folder = new File(path);
        // Only an existing directory is accepted. The stored path is absolute, so a relative
        // argument is resolved against the working directory at the time of the call.
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("The folder " + path + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        getComponentsPreferenceStore().setValue(USER_COMPONENTS_FOLDER, folder.getAbsolutePath());
    }

    public void clearUserComponentPath() {
        getComponentsPreferenceStore().setValue(USER_COMPONENTS_FOLDER, ""); //$NON-NLS-1$
    }

    private IPreferenceStore getComponentsPreferenceStore() {
        // The preference store comes from the registered components provider service; when none is
        // registered, an IllegalStateException is thrown rather than returning null.
        IComponentsLocalProviderService service = (IComponentsLocalProviderService) GlobalServiceRegister.getDefault()
                .getService(IComponentsLocalProviderService.class);
        if (service == null) {
            throw new IllegalStateException("No components provider service is available."); //$NON-NLS-1$
        }
        return service.getPreferenceStore();
    }

    /**
     * Runs data-quality reports, given by name and/or by file (comma-separated lists), in the context given (null:
     * the reports' default one).
     */
    public void executeReport(String reportNames, String reportFiles, String reportContextName) throws Exception {
        checkLogged();
        // Both lists may be null or empty, as long as together they name at least one report.
        List<String> names = splitList(reportNames);
        List<String> files = splitList(reportFiles);
        if (names.isEmpty() && files.isEmpty()) {
            throw new IllegalArgumentException("No report name or report file given"); //$NON-NLS-1$
        }
        // Every report file is checked before the service check, so a missing file is reported
        // even when the service is absent.
        for (String file : files) {
            if (!new File(file).isFile()) {
                throw new IllegalArgumentException("The report file " + file + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // Registration is checked first, so getService is called only when the service is present.
        if (!GlobalServiceRegister.getDefault().isServiceRegistered(ITDQItemService.class)) {
            throw new IllegalStateException("Reports are run by the data-quality service, which is not installed."); //$NON-NLS-1$
        }
        ((ITDQItemService) GlobalServiceRegister.getDefault().getService(ITDQItemService.class)).executeReports(names, files,
                reportContextName);
    }

    /**
     * Splits on commas, trims each entry and drops empty ones: " a, ,b" gives [a, b], and null
     * gives an empty list.
     */
    private List<String> splitList(String list) {
        List<String> values = new ArrayList<String>();
        if (list != null) {
            for (String value : list.split(",")) { //$NON-NLS-1$
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    /**
     * Reloads the repository content before a build, so that it works on the items as they are stored.
     */
    public void reInitialize() throws Exception {
        checkLogged();
        // Unloads the loaded resources so that later reads go back to the stored items.
        ProxyRepositoryFactory.getInstance().unloadResources();
    }

    /**
     * Initializes the code generation templates once per logon.
     */
    public void generateCode() throws Exception {
        // The flag lives in the global state and is cleared by logonProject and logoffProject, so
        // each new logon builds the templates once.
        if (!CommandLineApplication.getState().isCodeGenerated()) {
            new CodeGeneratorHandler().init();
            CommandLineApplication.getState().setCodeGenerated(true);
        }
    }

    public void exportJob(String destDir, String archiveFileName, String jobName, String jobContext, String jobVersion,
            String log4jLevel, boolean applyContextToChildren, boolean addStatisticsCode, boolean exportToOSGI,
            boolean addAntScript, boolean addMavenScript) throws Exception {
        checkLogged();
        generateCode();
        // A new default map is built on each call, with applyToChildren set; the statistics, Ant
        // and Maven choices are then overridden from the arguments.
        Map<ExportChoice, Object> exportChoiceMap = getExportChoiceMap(applyContextToChildren);
        exportChoiceMap.put(ExportChoice.addStatistics, addStatisticsCode);
        exportChoiceMap.put(ExportChoice.needAntScript, addAntScript);
        exportChoiceMap.put(ExportChoice.needMavenScript, addMavenScript);
        JobHandler jobHandler = new JobHandler();
        jobHandler.init(jobName, jobVersion);
        // -1 is passed for the statistics and trace ports here, whereas the server export passes
        // the real ports.
        jobHandler.export(destDir, archiveFileName, jobContext, log4jLevel, -1, -1, exportToOSGI, jobName, jobVersion, null,
                exportChoiceMap);
    }

    /**
     * Exports every job the filter accepts, one archive per job version.
     */
    public void exportAllJob(String destDir, String jobContext, String log4jLevel, boolean applyContextToChildren,
            ItemFilter itemFilter) throws Exception {
        checkLogged();
        generateCode();
        // Each job version gets its own JobHandler and its own export choice map; the archive name
        // is null and the OSGi export is off for all of them.
        for (Property property : getFilteredJobs(itemFilter)) {
            JobHandler jobHandler = new JobHandler();
            jobHandler.init(property.getLabel(), property.getVersion());
            jobHandler.export(destDir, null, jobContext, log4jLevel, -1, -1, false, property.getLabel(),
                    property.getVersion(), null, getExportChoiceMap(applyContextToChildren));
        }
    }

    public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executeJob(String interpreter, String jobName,
            String jobContext, String jobVersion, List<String> jobContextParam, String jobResultDestDir, Integer timeout,
            boolean applyContextToChildren) throws Exception {
        checkLogged();
        // Template generation and the run happen inside the Callable, so runWithResult also
        // records a failure in generateCode or JobHandler.init in the result folder.
        return runWithResult(jobResultDestDir, new Callable<Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus>>() {

            @Override
            public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> call() throws Exception {
                generateCode();
                JobHandler jobHandler = new JobHandler();
                jobHandler.init(jobName, jobVersion);
                return jobHandler.run(interpreter, jobContext, jobContextParam, timeout, applyContextToChildren);
            }
        });
    }

    /**
     * Runs every job the filter accepts, one after the other.
     */
    public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executeAllJob(String interpreter,
            String jobContext, List<String> jobContextParam, String jobResultDestDir, Integer timeout,
            boolean applyContextToChildren, ItemFilter itemFilter) throws Exception {
        checkLogged();
        return runWithResult(jobResultDestDir, new Callable<Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus>>() {

            @Override
            public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> call() throws Exception {
                generateCode();
                // A LinkedHashMap keeps the results in job order; if two runs return an equal key,
                // putAll keeps the later entry.
                Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> result = new LinkedHashMap<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus>();
                for (Property property : getFilteredJobs(itemFilter)) {
                    JobHandler jobHandler = new JobHandler();
                    jobHandler.init(property.getLabel(), property.getVersion());
                    result.putAll(jobHandler.run(interpreter, jobContext, jobContextParam, timeout, applyContextToChildren));
                }
                return result;
            }
        });
    }

    /**
     * Builds the job into the execution server helper's temporary file, then deploys it on the named server
     * and runs it there.
     */
    public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executeJobOnServer(String jobName,
            String executionServerName, String jobContext, String jobVersion, List<String> jobContextParam,
            String jobResultDestDir, Integer timeout, String log4jLevel, boolean applyContextToChildren, int statisticsPort,
            int tracePort, boolean useSSL, String userName, String passwd, String runAsUser) throws Exception {
        checkLogged();
        JobExecutionResultHelper resultHelper = new JobExecutionResultHelper(jobResultDestDir);
        // The result folder is prepared before the helper lookup, so it is ready even when no
        // helper is available.
        resultHelper.checkEmptyOrCreateDirectory();
        IExecutionServerHelper helper = getExecutionServerHelper();
        // On failure the exception is recorded in the result folder and then rethrown; the finally
        // block deletes the temporary build file either way.
        try {
            exportToServerFile(helper, executionServerName, useSSL, jobName, jobVersion, jobContext, log4jLevel,
                    applyContextToChildren, statisticsPort, tracePort);
            Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> result = helper.deployAndRun(jobName,
                    jobContextParam, userName, passwd, runAsUser);
            resultHelper.dumpSuccess(result);
            return result;
        } catch (Exception e) {
            resultHelper.dumpFailure(e);
            throw e;
        } finally {
            helper.deleteTempFile();
        }
    }

    /**
     * Runs the jobs with the result folder (null for none) prepared first, then their outputs or the failure
     * written to it.
     */
    private Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> runWithResult(String jobResultDestDir,
            Callable<Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus>> jobs) throws Exception {
        // The result folder is handled the same way as in executeJobOnServer: prepared first, then
        // given the result map or the exception.
        JobExecutionResultHelper resultHelper = new JobExecutionResultHelper(jobResultDestDir);
        resultHelper.checkEmptyOrCreateDirectory();
        try {
            Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> result = jobs.call();
            resultHelper.dumpSuccess(result);
            return result;
        } catch (Exception e) {
            resultHelper.dumpFailure(e);
            throw e;
        }
    }

    public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> deployJobToServer(String jobName,
            String executionServerName, String jobVersion, String jobContextName, String log4jLevel,
            boolean applyContextToChildren, String userName, String passwd, boolean useSSL, int statisticsPort,
            int tracePort) throws Exception {
        checkLogged();
        // Unlike executeJobOnServer, no result folder is used here, and failures reach the caller
        // with nothing recorded.
        IExecutionServerHelper helper = getExecutionServerHelper();
        try {
            exportToServerFile(helper, executionServerName, useSSL, jobName, jobVersion, jobContextName, log4jLevel,
                    applyContextToChildren, statisticsPort, tracePort);
            return helper.deploy(jobName, userName, passwd);
        } finally {
            // The temporary build file is deleted whether the deploy succeeds or fails.
            helper.deleteTempFile();
        }
    }

    private void exportToServerFile(IExecutionServerHelper helper, String executionServerName, boolean useSSL,
            String jobName, String jobVersion, String jobContext, String log4jLevel, boolean applyContextToChildren,
            int statisticsPort, int tracePort) throws Exception {
        // SSL is set and the server is looked up before any templates are generated or the job is
        // built.
        helper.setUseSSL(useSSL);
        helper.findExecutionServer(executionServerName);
        generateCode();
        JobHandler jobHandler = new JobHandler();
        jobHandler.init(jobName, jobVersion);
        // The job is built straight into the helper's temporary file (its folder and name), which
        // is the file deploy and deployAndRun work from afterwards.
        File tempFile = helper.getTempFile();
        jobHandler.export(tempFile.getParent(), tempFile.getName(), jobContext, log4jLevel, statisticsPort, tracePort, false,
                jobName, jobVersion, null, getExportChoiceMap(applyContextToChildren));
    }

    private Map<ExportChoice, Object> getExportChoiceMap(boolean applyContextToChildren) {
        // A fresh default map is used on each call, so changes made for one export never leak into
        // the next.
        Map<ExportChoice, Object> exportChoiceMap = JobScriptsManagerFactory.getDefaultExportChoiceMap();
        exportChoiceMap.put(ExportChoice.applyToChildren, applyContextToChildren);
        return exportChoiceMap;
    }

    /**
     * The properties of the job versions the filter accepts (latest versions only, unless the filter names a
     * version).
     */
    private List<Property> getFilteredJobs(ItemFilter itemFilter) throws PersistenceException {
        List<Property> properties = new ArrayList<Property>();
        // getAllObjects gives the candidates; a null filter keeps all of them, otherwise each item
        // must pass filterAcceptItem.
        for (IRepositoryViewObject object : getItemsHelper().getAllObjects(itemFilter)) {
            Property property = object.getProperty();
            if (itemFilter == null || getItemsHelper().filterAcceptItem(itemFilter, property.getItem())) {
                properties.add(property);
            }
        }
        return properties;
    }

    private IExecutionServerHelper getExecutionServerHelper() {
        // The helper is looked up by name; when none is registered, an IllegalStateException is
        // thrown rather than returning null.
        IExecutionServerHelper helper = (IExecutionServerHelper) ClassImplementationHelper
                .getImplementationClass(EXECUTION_SERVER_HELPER);
        if (helper == null) {
            throw new IllegalStateException("No execution server helper is available."); //$NON-NLS-1$
        }
        return helper;
    }

    private ItemsHelper getItemsHelper() {
        if (itemsHelper == null) {
            itemsHelper = new ItemsHelper();
        }
        return itemsHelper;
    }

    private void checkInitialized() {
        // Checked by logonProject only.
        if (!CommandLineApplication.getState().isInitialized()) {
            throw new IllegalStateException("a repository should be initialized"); //$NON-NLS-1$
        }
    }

    private void checkLogged() {
        // Guards every command that reads or changes the project.
        if (!CommandLineApplication.getState().isLoggedOnProject()) {
            throw new IllegalStateException("should be logged on a repository"); //$NON-NLS-1$
        }
    }
}
