/*
 * Builds the sources for one repository item, such as a job or a route, from the command line. It
 * reads the item id, version and main-job-only flag, reinitializes and generates code, and fills
 * an export-choice map. That map goes to a build job handler, whose prepare step does the build.
 * Routes that embed child jobs (cTalendJob nodes) or routelets have each child built first, with
 * its own export map. While a child is built, its additional properties temporarily carry the
 * parent's group id, version and snapshot flag, and are put back after the child's handler step,
 * even when that step throws. The skip_missing_jars system property, the java export config and
 * the TimeMeasure flags are shared for the run: execute sets them at the start and clears them in
 * its finally block. That block also writes the license path and, when a service is available, a
 * signer session id to the build properties. Subclasses can hook into beforeGenerateJobFiles,
 * which runs just before every handler's prepare.
 */
package org.talend.commandline.command.execute;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.talend.commandline.client.command.extension.BuildItemSourcesCommand;
import org.talend.commandline.command.CommandProcessor;
import org.talend.commandline.util.ScriptCmdLineHelper;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.emf.EmfHelper;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.time.TimeMeasure;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.filters.IComponentFilter;
import org.talend.core.model.components.filters.NameComponentFilter;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.ConvertJobsUtil;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.services.ICoreTisService;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.designer.runprocess.ItemCacheManager;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.ProjectManager;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.BuildJobFactory;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManagerFactory;

/**
 * Relies on the base class for checkServerCommand, checkLogged and the option-setting helpers; the
 * server command it holds supplies the item id, version and main-job-only flag that execute reads.
 */
public class BuildItemSourcesExecuteCommand extends AbstractExecuteCommand {

    /**
     * Command-line overrides read from system properties. Each constant's name must equal an
     * ExportChoice constant name, because execute maps it with
     * ExportChoice.valueOf(option.name()); the constructor argument only shapes the property key.
     */
    public static enum CustomOption {
        contextName("context"),
        applyToChildren("applyContextToChildren");

        private String optionName;

        private CustomOption(String optionName) {
            this.optionName = optionName;
        }

        /**
         * Prefixes the stored name with "talend.job.", so contextName is read from
         * "talend.job.context" and applyToChildren from "talend.job.applyContextToChildren".
         */
        public String getArgumentName() {
            return "talend.job." + optionName;
        }
    }

    /**
     * Narrows the base command by a cast; a ClassCastException follows if the base holds a command
     * of another type.
     */
    @Override
    public BuildItemSourcesCommand getServerCommand() {
        return (BuildItemSourcesCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option baseOption) throws Exception {
        // The server command is checked before the null guard, so a missing command fails even
        // when there is nothing to parse.
        checkServerCommand();
        if (commandLine == null || baseOption == null) {
            return;
        }
        // ITEM_ID is read as the positional argument of the base option; ITEM_VERSION and
        // MAIN_JOB_ONLY are read as named options.
        setArgValue(commandLine, baseOption, "ITEM_ID", false, null);
        setOptionValue(commandLine, "ITEM_VERSION");
        setOptionValue(commandLine, "MAIN_JOB_ONLY");
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkLogged();
        // This property lives in the JVM-wide system properties, so the finally block clears it to
        // keep it from affecting later commands run in the same process.
        System.setProperty("skip_missing_jars", "true");
        try {
            // Timing output follows debug mode for this build only; all three flags are forced
            // back to false in the finally block.
            TimeMeasure.display = CommonsPlugin.isDebugMode();
            TimeMeasure.displaySteps = CommonsPlugin.isDebugMode();
            TimeMeasure.measureActive = CommonsPlugin.isDebugMode();

            String buildProjectSourcesKey = "buildItemSources";
            CommandProcessor cmdProcessor = new CommandProcessor();
            cmdProcessor.reInitialize();
            TimeMeasure.begin(buildProjectSourcesKey);
            TimeMeasure.step(buildProjectSourcesKey, "reInitialize");
            cmdProcessor.generateCode();
            TimeMeasure.step(buildProjectSourcesKey, "generateCode");

            final BuildItemSourcesCommand command = getServerCommand();
            final String id = command.getItemId();
            final String version = command.getItemVersion();
            final String mainJobOnly = command.getMainJobOnly();
            IRunProcessService runProcessService = CorePlugin.getDefault().getRunProcessService();
            // Sets the java export config for the whole build. It is reset in the finally block.
            ProcessorUtilities.setExportConfig("java", null, null);

            // Looks up the exact requested version. When none is found the method returns null
            // without building, but the finally block still runs and writes the build properties.
            IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getSpecificVersion(id, version, true);
            if (object == null) {
                return null;
            }
            Item item = object.getProperty().getItem();

            Map<ExportChoice, Object> exportChoiceMap = JobScriptsManagerFactory.getDefaultExportChoiceMap();
            // True only when additional properties exist and BUILD_TYPE equals "OSGI" exactly; the
            // comparison is case-sensitive.
            final boolean compileCodeForOSGi = object.getProperty().getAdditionalProperties() == null ? false : "OSGI"
                    .equals(object.getProperty().getAdditionalProperties().get("BUILD_TYPE"));
            final boolean isRouteWithChildJob = ProcessUtils.isRouteWithChildJobs(item);
            final boolean isRouteWithRoutelets = ProcessUtils.isRouteWithRoutelets(item);

            // OSGi builds and routes with child jobs compile the code
            exportChoiceMap.put(ExportChoice.doNotCompileCode, !compileCodeForOSGi && !isRouteWithChildJob);
            exportChoiceMap.put(ExportChoice.needDependencies, true);
            exportChoiceMap.put(ExportChoice.addStatistics, false);
            exportChoiceMap.put(ExportChoice.addTracs, false);
            exportChoiceMap.put(ExportChoice.needAntScript, false);
            exportChoiceMap.put(ExportChoice.needMavenScript, false);
            exportChoiceMap.put(ExportChoice.applyToChildren, false);
            exportChoiceMap.put(ExportChoice.needContext, true);
            exportChoiceMap.put(ExportChoice.binaries, true);
            exportChoiceMap.put(ExportChoice.needSourceCode, false);
            exportChoiceMap.put(ExportChoice.executeTests, false);
            exportChoiceMap.put(ExportChoice.includeTestSource, true);
            exportChoiceMap.put(ExportChoice.includeLibs, true);
            exportChoiceMap.put(ExportChoice.needLog4jLevel, false);
            // addStatistics was put as false a few lines up; this later put replaces it, so the
            // map ends with true.
            exportChoiceMap.put(ExportChoice.addStatistics, true);

            // Applies only when the flag text parses as true. Even then, a route with child jobs
            // gets false here; without the flag the default map's value is kept.
            if (mainJobOnly != null && Boolean.parseBoolean(mainJobOnly)) {
                exportChoiceMap.put(ExportChoice.mainJobOnly, !isRouteWithChildJob);
            }

            // check if it is setup in CI
            Properties ciSettingProperties = ScriptCmdLineHelper.getCISettingProperties();
            // In a CI setup where talend.project.branch is not blank, the build is told to avoid
            // the branch name.
            if (ciSettingProperties != null
                    && StringUtils.isNotBlank(ciSettingProperties.get("talend.project.branch").toString())) {
                exportChoiceMap.put(ExportChoice.avoidBranchName, true);
            }

            // jobType is the repository object type of the looked-up object, not a display string
            // as in buildChildJobs.
            exportChoiceMap.put(ExportChoice.jobType, object.getRepositoryObjectType());

            // Non-process items keep "Default". Process items use their own default context, and
            // their context list is what a command-line context override is checked against below.
            String contextName = "Default";
            List<ContextType> childrenContextsInfo = null;

            if (item instanceof ProcessItem) {
                ProcessType processType = ((ProcessItem) item).getProcess();
                contextName = processType.getDefaultContext();
                childrenContextsInfo = processType.getContext();
            }
            exportChoiceMap.put(ExportChoice.contextName, contextName);

            // Each custom option is applied only when its system property is set and not blank. A
            // context name is accepted only if the item has a context group of that name;
            // otherwise a warning goes to stderr and the default stays. Other options take a
            // Boolean for "true" or "false" in any case and the raw text otherwise, so
            // -Dtalend.job.applyContextToChildren=TRUE puts Boolean.TRUE under applyToChildren.
            for (CustomOption option : CustomOption.values()) {
                String argValue = System.getProperty(option.getArgumentName());
                if (StringUtils.isBlank(argValue)) {
                    continue;
                }
                if (ExportChoice.valueOf(option.name()) == null) {
                    continue;
                }

                ExportChoice key = ExportChoice.valueOf(option.name());
                if (key == null) {
                    continue;
                }

                if (ExportChoice.contextName.equals(key)) {
                    ContextType childContext = findOutContext(argValue, childrenContextsInfo);

                    if (childContext == null) {
                        String childString = "The context group '" + argValue + "' does not exist in the Job '"
                                + item.getProperty().getLabel() + "'. The default context group will be applied";
                        System.err.println(childString);
                    } else {
                        // The local contextName must change too, because createBuildJobHandler
                        // receives the context name as its own argument as well as in the map.
                        contextName = argValue;
                        exportChoiceMap.put(key, argValue);
                    }
                } else {
                    if ("true".equalsIgnoreCase(argValue) || "false".equalsIgnoreCase(argValue)) {
                        exportChoiceMap.put(key, Boolean.valueOf(argValue));
                    } else {
                        exportChoiceMap.put(key, argValue);
                    }
                }

            }

            try {
                // Child jobs and routelets are built before the parent route's own handler is
                // prepared. Any exception here is logged through ExceptionHandler and rethrown,
                // so the command fails.
                if (isRouteWithChildJob) {
                    // Child jobs are built before routelets, and both before the route itself; an
                    // exception from either stops the parent build.
                    buildChildJobs(item, runProcessService.getTalendJobJavaProject(item.getProperty()));
                }
                if (isRouteWithRoutelets) {
                    buildRoutelets(item, runProcessService.getTalendJobJavaProject(item.getProperty()));
                }
                ITalendProcessJavaProject talendJobProject = runProcessService.getTalendJobJavaProject(item.getProperty());

                // When the factory returns no handler, nothing is prepared and the command still
                // ends normally with null.
                IBuildJobHandler handler = BuildJobFactory.createBuildJobHandler(item, contextName, version,
                        exportChoiceMap);

                if (handler != null) {
                    // These two flags ask prepare to export the item and its dependencies.
                    // beforeGenerateJobFiles runs first so a subclass can adjust the handler
                    // before generation starts.
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("option_export_items", true);
                    paramsMap.put("option_export_items_dependencies", true);
                    beforeGenerateJobFiles(handler, item, talendJobProject);
                    handler.prepare(null, paramsMap);
                }
            } catch (Exception ex) {
                ExceptionHandler.process(ex);
                throw ex;
            }

            // These timing steps are reached only on success; an exception skips them but not the
            // finally block.
            TimeMeasure.step(buildProjectSourcesKey, "doBuildProjectSources");
            TimeMeasure.end(buildProjectSourcesKey);
            return null;
        } finally {
            // Runs on every exit, including the early return for a missing item. It undoes the
            // global settings made at the start, then records the license path, which may be null.
            System.clearProperty("skip_missing_jars");
            ProcessorUtilities.resetExportConfig();
            TimeMeasure.display = false;
            TimeMeasure.displaySteps = false;
            TimeMeasure.measureActive = false;
            ScriptCmdLineHelper.writeBuildProperties("license.path", getLicensePath());
            // The session id is written only when the service lookup returns an instance.
            ICoreTisService service = (ICoreTisService) ICoreTisService.get();
            if (service != null) {
                // store a signer session id in the build properties
                ScriptCmdLineHelper.writeBuildProperties("session.id", service.generateSignerSessionId());
            }

        }
    }

    /**
     * Returns the absolute license path only when the service is registered and its license file
     * exists on disk; in every other case it returns null.
     */
    public static String getLicensePath() {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ICoreTisService.class)) {
            ICoreTisService service = (ICoreTisService) GlobalServiceRegister.getDefault().getService(ICoreTisService.class);
            File licenseFile = service.getLicenseFile();
            if (licenseFile.exists()) {
                return licenseFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Empty by default. It is called once per handler, for the parent item and for each child job
     * and routelet, just before prepare.
     */
    protected void beforeGenerateJobFiles(IBuildJobHandler buildJobHandler, Item item,
            ITalendProcessJavaProject talendProcessJavaProject) throws Exception {

    }

    /**
     * Returns null for a null or empty list. With no break in the loop, duplicate names resolve to
     * the last match: for groups named Dev, Prod, Dev, asking for "Dev" returns the third.
     */
    private ContextType findOutContext(String targetGroupName, List<ContextType> stores) {
        if (stores == null || stores.isEmpty()) {
            return null;
        }

        ContextType founded = null;

        for (ContextType store : stores) {
            if (targetGroupName.equals(store.getName())) {
                founded = store;
            }
        }

        return founded;
    }

    /**
     * Increments the last dot-separated segment and returns "0.1.0" for null. For "1.2",
     * lastIndexOf gives 1, index becomes 2, and the result is "1." + 3 = "1.3". For "7" the index
     * is 0, giving "8". A non-numeric last segment throws NumberFormatException.
     */
    public static String getPublishVersion(String buildVersion) {
        if (buildVersion == null) {
            return "0.1.0";
        } else {
            int index = buildVersion.lastIndexOf('.') + 1;
            return buildVersion.substring(0, index) + (Long.parseLong(buildVersion.substring(index)) + 1);
        }
    }

    /**
     * Finds cTalendJob nodes in the route's process. getProcessType yields null for a test
     * container whose job type is not standard, and searchComponent turns that null into an empty
     * list, so nothing is built.
     */
    private void buildChildJobs(Item item, ITalendProcessJavaProject talendProcessJavaProject) throws Exception {
        ProcessType process = getProcessType(item);
        IComponentFilter filter = new NameComponentFilter("cTalendJob");
        List<NodeType> childNodes = searchComponent(process, filter);
        if (childNodes.isEmpty()) {
            return;
        }
        for (NodeType childNode : childNodes) {
            ProcessItem childItemJob = null;
            // Both the selected process id and version must be present on the node; if either is
            // missing the child stays unresolved.
            String processID = (findElementParameterByName("SELECTED_JOB_NAME:PROCESS_TYPE_PROCESS", childNode) == null) ? null
                    : findElementParameterByName("SELECTED_JOB_NAME:PROCESS_TYPE_PROCESS", childNode).getValue();
            String processVersion = (findElementParameterByName("SELECTED_JOB_NAME:PROCESS_TYPE_VERSION", childNode) == null) ? null
                    : findElementParameterByName("SELECTED_JOB_NAME:PROCESS_TYPE_VERSION", childNode).getValue();
            if ((processID != null) && (processVersion != null)) {
                // Looks in the current project's cache by id and version first, then in each
                // referenced project by id alone, ignoring the version; the first hit wins.
                childItemJob = ItemCacheManager.getProcessItem(processID, processVersion);
                Project childProject = ProjectManager.getInstance().getCurrentProject();
                if (childItemJob == null) {
                    for (Project pro : ProjectManager.getInstance().getAllReferencedProjects()) {
                        childItemJob = ItemCacheManager.getRefProcessItem(pro, processID);
                        if (childItemJob != null) {
                            childProject = pro;
                            break;
                        }
                    }
                }
            }
            // Children that cannot be resolved are skipped without any message.
            if (childItemJob == null) {
                continue;
            }
            Property job = childItemJob.getProperty();
            // parentRouteInfo is the child item's own additional-properties map. The route's
            // values are written into it for the build and the child's originals are restored
            // afterwards.
            EMap parentRouteInfo = childItemJob.getProperty().getAdditionalProperties();

            childItemJob.getProperty().setParentItem(item);

            // Saves the child's original GROUP_ID, USER_VERSION, BUILD_TYPE and whether
            // PUBLISH_AS_SNAPSHOT was present, so the restore below can tell an absent key from a
            // set one.
            String oldGroupId = (String) parentRouteInfo.get("GROUP_ID");
            String childArtifactId = job.getLabel();
            String oldCustomVersion = (String) parentRouteInfo.get("USER_VERSION");
            boolean publishAsSnapshot = parentRouteInfo.containsKey("PUBLISH_AS_SNAPSHOT");
            String oldBuildType = (String) parentRouteInfo.get("BUILD_TYPE");

            Property property = item.getProperty();
            EMap additionalProperties = property.getAdditionalProperties();

            // The parent's group id and version come from PomIdsHelper. parentBuildType is read,
            // but the child always gets BUILD_TYPE "OSGI" below.
            String parentGroupId = PomIdsHelper.getJobGroupId(property);
            String parentVersion = PomIdsHelper.getJobVersion(property);
            String parentCustomVersion = (String) additionalProperties.get("USER_VERSION");
            boolean parentPublishAsSnapshot = additionalProperties.containsKey("PUBLISH_AS_SNAPSHOT");
            String parentBuildType = (String) additionalProperties.get("BUILD_TYPE");

            // The child takes the parent's group id, the parent's USER_VERSION if one is set or
            // else the computed parent version, and the parent's snapshot flag. For example, a
            // route with USER_VERSION "2.0.0" makes the child build as 2.0.0.
            parentRouteInfo.put("GROUP_ID", parentGroupId);
            if (parentCustomVersion != null) {
                parentRouteInfo.put("USER_VERSION", parentCustomVersion);
            } else {
                parentRouteInfo.put("USER_VERSION", parentVersion);
            }
            if (parentPublishAsSnapshot) {
                parentRouteInfo.put("PUBLISH_AS_SNAPSHOT", "true");
            } else {
                parentRouteInfo.remove("PUBLISH_AS_SNAPSHOT");
            }
            parentRouteInfo.put("BUILD_TYPE", "OSGI");
            IRunProcessService runProcessService = CorePlugin.getDefault().getRunProcessService();

            ITalendProcessJavaProject talendJobProject = runProcessService.getTalendJobJavaProject(job);
            job.setLabel(childArtifactId);
            // Children always compile, build more than the main job (mainJobOnly false) and
            // include the job item. They use their own default context; command-line overrides are
            // not applied to them.
            Map<ExportChoice, Object> exportChoiceMap = JobScriptsManagerFactory.getDefaultExportChoiceMap();
            exportChoiceMap.put(ExportChoice.doNotCompileCode, false);
            exportChoiceMap.put(ExportChoice.needDependencies, true);
            exportChoiceMap.put(ExportChoice.addStatistics, false);
            exportChoiceMap.put(ExportChoice.addTracs, false);
            exportChoiceMap.put(ExportChoice.needAntScript, false);
            exportChoiceMap.put(ExportChoice.needMavenScript, false);
            exportChoiceMap.put(ExportChoice.applyToChildren, false);
            exportChoiceMap.put(ExportChoice.needContext, true);
            exportChoiceMap.put(ExportChoice.binaries, true);
            exportChoiceMap.put(ExportChoice.needSourceCode, false);
            exportChoiceMap.put(ExportChoice.executeTests, false);
            exportChoiceMap.put(ExportChoice.includeTestSource, true);
            exportChoiceMap.put(ExportChoice.includeLibs, true);
            exportChoiceMap.put(ExportChoice.needLog4jLevel, false);
            exportChoiceMap.put(ExportChoice.addStatistics, true);
            exportChoiceMap.put(ExportChoice.mainJobOnly, false);
            exportChoiceMap.put(ExportChoice.needJobItem, true);
            String contextName = "Default";
            List<ContextType> childrenContextsInfo = null;

            if (childItemJob instanceof ProcessItem) {
                ProcessType processType = ((ProcessItem) childItemJob).getProcess();
                contextName = processType.getDefaultContext();
                childrenContextsInfo = processType.getContext();
            }
            exportChoiceMap.put(ExportChoice.contextName, contextName);
            // check if it is setup in CI
            Properties ciSettingProperties = ScriptCmdLineHelper.getCISettingProperties();
            if (ciSettingProperties != null
                    && StringUtils.isNotBlank(ciSettingProperties.get("talend.project.branch").toString())) {
                exportChoiceMap.put(ExportChoice.avoidBranchName, true);
            }

            // Unlike the parent and the routelets, the job type here is a fixed display string.
            exportChoiceMap.put(ExportChoice.jobType, "Job Designs");

            // Holding the exception lets the property restore below run before it is rethrown. The
            // first failing child therefore ends the loop, and later children are not built.
            Exception buildException = null;
            try {
                // The handler gets the version taken from the node's parameters, not the parent
                // route's version.
                IBuildJobHandler handler = BuildJobFactory.createBuildJobHandler(childItemJob, contextName, processVersion,
                        exportChoiceMap);

                if (handler != null) {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("option_export_items", true);
                    paramsMap.put("option_export_items_dependencies", true);
                    beforeGenerateJobFiles(handler, childItemJob, talendJobProject);
                    handler.prepare(null, paramsMap);
                }
            } catch (Exception ex) {
                ExceptionHandler.process(ex);
                buildException = ex;
            }
            // Restores the child's original state. Keys that were absent before are removed rather
            // than left with the parent's values. Exceptions from the build are caught just above
            // and rethrown after this restore, so a failed child build does not skip it.
            childItemJob.getProperty().setParentItem(null);
            if (oldGroupId != null) {
                parentRouteInfo.put("GROUP_ID", oldGroupId);
            } else {
                parentRouteInfo.remove("GROUP_ID");
            }

            if (publishAsSnapshot) {
                parentRouteInfo.put("PUBLISH_AS_SNAPSHOT", "true");
            } else {
                parentRouteInfo.remove("PUBLISH_AS_SNAPSHOT");
            }

            if (oldCustomVersion != null) {
                parentRouteInfo.put("USER_VERSION", oldCustomVersion);
            } else {
                parentRouteInfo.remove("USER_VERSION");
            }
            if (oldBuildType != null) {
                parentRouteInfo.put("BUILD_TYPE", oldBuildType);
            } else {
                parentRouteInfo.remove("BUILD_TYPE");
            }
            if (buildException != null) {
                throw buildException;
            }
        }
    }

    /**
     * Collects routelet nodes by testing each node of the route's process. The cast assumes a
     * ProcessItem; execute calls this method only for routes found to have routelets.
     */
    private void buildRoutelets(Item item, ITalendProcessJavaProject talendProcessJavaProject) throws Exception {
        List<NodeType> childNodes = new ArrayList<NodeType>();
        for (Object o : ((ProcessItem) item).getProcess().getNode()) {
            if ((o instanceof NodeType) && ProcessUtils.isRouteletNode((NodeType) o)) {
                childNodes.add((NodeType) o);
            }
        }
        if (childNodes.isEmpty()) {
            return;
        }
        for (NodeType childNode : childNodes) {
            ProcessItem childItemJob = null;
            // Routelet nodes keep their target under PROCESS_TYPE parameter names, not the
            // SELECTED_JOB_NAME names used for child jobs.
            String processID = (findElementParameterByName("PROCESS_TYPE:PROCESS_TYPE_PROCESS", childNode) == null) ? null
                    : findElementParameterByName("PROCESS_TYPE:PROCESS_TYPE_PROCESS", childNode).getValue();
            String processVersion = (findElementParameterByName("PROCESS_TYPE:PROCESS_TYPE_VERSION", childNode) == null) ? null
                    : findElementParameterByName("PROCESS_TYPE:PROCESS_TYPE_VERSION", childNode).getValue();
            if ((processID != null) && (processVersion != null)) {
                // Resolution follows the same order as for child jobs: current project by id and
                // version, then referenced projects by id only.
                childItemJob = ItemCacheManager.getProcessItem(processID, processVersion);
                Project childProject = ProjectManager.getInstance().getCurrentProject();
                if (childItemJob == null) {
                    for (Project pro : ProjectManager.getInstance().getAllReferencedProjects()) {
                        childItemJob = ItemCacheManager.getRefProcessItem(pro, processID);
                        if (childItemJob != null) {
                            childProject = pro;
                            break;
                        }
                    }
                }
            }
            if (childItemJob == null) {
                continue;
            }
            Property job = childItemJob.getProperty();
            EMap parentRouteInfo = childItemJob.getProperty().getAdditionalProperties();

            childItemJob.getProperty().setParentItem(item);

            String oldGroupId = (String) parentRouteInfo.get("GROUP_ID");
            String childArtifactId = job.getLabel();
            String oldCustomVersion = (String) parentRouteInfo.get("USER_VERSION");
            boolean publishAsSnapshot = parentRouteInfo.containsKey("PUBLISH_AS_SNAPSHOT");
            String oldBuildType = (String) parentRouteInfo.get("BUILD_TYPE");

            Property property = item.getProperty();
            EMap additionalProperties = property.getAdditionalProperties();

            String parentGroupId = PomIdsHelper.getJobGroupId(property);
            // The parent version here comes from VersionUtils.getPublishVersion on the property's
            // version, not from PomIdsHelper as for child jobs.
            String parentVersion = VersionUtils.getPublishVersion(property.getVersion());
            String parentCustomVersion = (String) additionalProperties.get("USER_VERSION");
            boolean parentPublishAsSnapshot = additionalProperties.containsKey("PUBLISH_AS_SNAPSHOT");
            String parentBuildType = (String) additionalProperties.get("BUILD_TYPE");

            // Unlike child jobs, BUILD_TYPE is not overwritten for routelets, so the later restore
            // puts back the value it already had.
            parentRouteInfo.put("GROUP_ID", parentGroupId);
            if (parentCustomVersion != null) {
                parentRouteInfo.put("USER_VERSION", parentCustomVersion);
            } else {
                parentRouteInfo.put("USER_VERSION", parentVersion);
            }
            if (parentPublishAsSnapshot) {
                parentRouteInfo.put("PUBLISH_AS_SNAPSHOT", "true");
            } else {
                parentRouteInfo.remove("PUBLISH_AS_SNAPSHOT");
            }

            IRunProcessService runProcessService = CorePlugin.getDefault().getRunProcessService();

            ITalendProcessJavaProject talendJobProject = runProcessService.getTalendJobJavaProject(job);
            job.setLabel(childArtifactId);
            // Routelets compile, build only the main job and do not include the job item. Their
            // job type comes from the routelet's own process.
            Map<ExportChoice, Object> exportChoiceMap = JobScriptsManagerFactory.getDefaultExportChoiceMap();
            exportChoiceMap.put(ExportChoice.doNotCompileCode, false);
            exportChoiceMap.put(ExportChoice.needDependencies, true);
            exportChoiceMap.put(ExportChoice.addStatistics, false);
            exportChoiceMap.put(ExportChoice.addTracs, false);
            exportChoiceMap.put(ExportChoice.needAntScript, false);
            exportChoiceMap.put(ExportChoice.needMavenScript, false);
            exportChoiceMap.put(ExportChoice.applyToChildren, false);
            exportChoiceMap.put(ExportChoice.needContext, true);
            exportChoiceMap.put(ExportChoice.binaries, true);
            exportChoiceMap.put(ExportChoice.needSourceCode, false);
            exportChoiceMap.put(ExportChoice.executeTests, false);
            exportChoiceMap.put(ExportChoice.includeTestSource, true);
            exportChoiceMap.put(ExportChoice.includeLibs, true);
            exportChoiceMap.put(ExportChoice.needLog4jLevel, false);
            exportChoiceMap.put(ExportChoice.addStatistics, true);
            exportChoiceMap.put(ExportChoice.mainJobOnly, true);
            exportChoiceMap.put(ExportChoice.needJobItem, false);

            String contextName = "Default";
            List<ContextType> childrenContextsInfo = null;

            if (childItemJob instanceof ProcessItem) {
                ProcessType processType = ((ProcessItem) childItemJob).getProcess();
                contextName = processType.getDefaultContext();
                childrenContextsInfo = processType.getContext();
            }
            exportChoiceMap.put(ExportChoice.contextName, contextName);
            // check if it is setup in CI
            Properties ciSettingProperties = ScriptCmdLineHelper.getCISettingProperties();
            if (ciSettingProperties != null
                    && StringUtils.isNotBlank(ciSettingProperties.get("talend.project.branch").toString())) {
                exportChoiceMap.put(ExportChoice.avoidBranchName, true);
            }

            exportChoiceMap.put(ExportChoice.jobType, childItemJob.getProcess().getJobType());

            // The routelet build error is held until the child's properties are restored, then
            // rethrown, which stops the remaining routelets.
            Exception buildException = null;
            try {
                IBuildJobHandler handler = BuildJobFactory.createBuildJobHandler(childItemJob, contextName, processVersion,
                        exportChoiceMap);

                if (handler != null) {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("option_export_items", true);
                    paramsMap.put("option_export_items_dependencies", true);
                    beforeGenerateJobFiles(handler, childItemJob, talendJobProject);
                    handler.prepare(null, paramsMap);
                }
            } catch (Exception ex) {
                ExceptionHandler.process(ex);
                buildException = ex;
            }
            // Undoes the temporary changes. Keys that were absent before the build are removed,
            // not left with the parent's values.
            childItemJob.getProperty().setParentItem(null);
            if (oldGroupId != null) {
                parentRouteInfo.put("GROUP_ID", oldGroupId);
            } else {
                parentRouteInfo.remove("GROUP_ID");
            }

            if (publishAsSnapshot) {
                parentRouteInfo.put("PUBLISH_AS_SNAPSHOT", "true");
            } else {
                parentRouteInfo.remove("PUBLISH_AS_SNAPSHOT");
            }

            if (oldCustomVersion != null) {
                parentRouteInfo.put("USER_VERSION", oldCustomVersion);
            } else {
                parentRouteInfo.remove("USER_VERSION");
            }
            if (oldBuildType != null) {
                parentRouteInfo.put("BUILD_TYPE", oldBuildType);
            } else {
                parentRouteInfo.remove("BUILD_TYPE");
            }
            if (buildException != null) {
                throw buildException;
            }
        }
    }

    /**
     * Linear scan that returns the first parameter whose name matches exactly, or null when none
     * matches. Callers look each name up twice: once to test for null and once to read the value.
     */
    public static final ElementParameterType findElementParameterByName(String elementParameterName, NodeType nodeType) {
        for (Object o : nodeType.getElementParameter()) {
            ElementParameterType type = (ElementParameterType) o;
            if (elementParameterName.equals(type.getName())) {
                return type;
            }
        }
        return null;
    }

    /**
     * ProcessItem gives its process and JobletProcessItem its joblet process; any other item gives
     * null. The model is visited before the job-type check. A test container is rejected with null
     * unless its job type matches the standard type's display name, ignoring case.
     */
    public ProcessType getProcessType(Item item) {
        Object eobject = null;
        if (item instanceof ProcessItem) {
            eobject = ((ProcessItem) item).getProcess();
        }
        if (item instanceof JobletProcessItem) {
            eobject = ((JobletProcessItem) item).getJobletProcess();
        }
        if (eobject != null) {
            EmfHelper.visitChilds((EObject) eobject);
            // here check the job type
            ERepositoryObjectType jobType = ERepositoryObjectType.getItemType(item);
            if (jobType == ERepositoryObjectType.TEST_CONTAINER) {
                String expectedJobType = ConvertJobsUtil.JobType.STANDARD.getDisplayName();
                if (!expectedJobType.equalsIgnoreCase(((ProcessType) eobject).getJobType())) {
                    return null;
                }
            }
        }
        return (ProcessType) eobject;
    }

    /**
     * Never returns null: a null filter or process yields an empty list. Every node is cast to
     * NodeType before the filter sees it.
     */
    public static List<NodeType> searchComponent(ProcessType process, IComponentFilter filter) {
        List<NodeType> list = new ArrayList<NodeType>();
        if (filter == null || process == null) {
            return list;
        } else {
            for (Object o : process.getNode()) {
                if (filter.accept((NodeType) o)) {
                    list.add((NodeType) o);
                }
            }
        }
        return list;
    }

}
