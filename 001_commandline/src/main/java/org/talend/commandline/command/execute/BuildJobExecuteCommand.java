/*
 * Builds and exports a job archive from the command line. setValues copies the job name, the
 * destination and the export switches onto the build server command, with defaults for the type,
 * the build type and the include flags. execute regenerates code, resolves the job through a
 * JobHandler, turns the command's flags into an export choice map and calls export. A job whose
 * BUILD_TYPE property is REST_STANDALONE_MS, or a build type of Microservice, switches to a
 * microservice export. That export overrides several choices and temporarily forces Maven online,
 * and the finally block undoes this along with the timing flags.
 */
package org.talend.commandline.command.execute;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.m2e.core.MavenPlugin;
import org.talend.commandline.client.command.extension.BuildJobServerCommand;
import org.talend.commandline.command.CommandProcessor;
import org.talend.commandline.util.JobHandler;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.utils.time.TimeMeasure;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManagerFactory;

public class BuildJobExecuteCommand extends AbstractExecuteCommand {

    /**
     * Set during each execution and read again in the finally block to decide whether the
     * microservice settings must be undone.
     */
    private boolean exportAsMicroService = false;

    /**
     * Holds the Maven offline status captured before export, so the finally block can restore
     * offline mode after a microservice build.
     */
    private boolean isOffline = true;

    @Override
    public BuildJobServerCommand getServerCommand() {
        return (BuildJobServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();
        if (commandLine != null && option != null) {
            // The job name is the argument of the main option itself, not a named option; a
            // missing or empty name fails.
            setArgValue(commandLine, option, "JOB_NAME", true, new IllegalArgumentException("Must provide the job name."));
            setOptionValue(commandLine, "DESTINATION_DIRECTORY", true, true, new IllegalArgumentException(
                    "Must set the destination directory."));
            // Options given without a default are left unset on the server command when they are
            // absent.
            setOptionValue(commandLine, "AECHIVE_FILENAME");
            setOptionValue(commandLine, "JOB_CONTEXT");
            setOptionValue(commandLine, "JOB_VERSION");
            setOptionValue(commandLine, "JOB_TYPE", "PROCESS");
            setOptionValue(commandLine, "JOB_BUILD_TYPE", "Job");
            setOptionValue(commandLine, "JOB_ADD_LOG4J_LEVEL");
            hasOptionValue(commandLine, "JOB_EXPORT_TO_OSGI_CODE");
            hasOptionValue(commandLine, "JOB_APPLY_CONTEXT_TO_CHILDREN");
            hasOptionValue(commandLine, "JOB_ADD_STATISTICS_CODE");
            hasOptionValue(commandLine, "JOB_ADD_ANT_SCRIPT");
            hasOptionValue(commandLine, "JOB_ADD_MAVEN_SCRIPT");
            hasOptionValue(commandLine, "JOB_INCLUDE_TEST_SOURCE");
            hasOptionValue(commandLine, "JOB_EXECUTE_TESTS");
            // The true here is a default value, not a check flag: these include options default to
            // true when not given. The hasOptionValue switches only record whether the option is
            // present.
            setOptionValue(commandLine, "JOB_INCLUDE_LIBS", true);
            setOptionValue(commandLine, "JOB_INCLUDE_CONTEXT", true);
            setOptionValue(commandLine, "JOB_INCLUDE_JAVA_SOURCE", true);
            setOptionValue(commandLine, "JOB_BINARIES", true);
            hasOptionValue(commandLine, "JOB_EXPORT_AS_ZIP");
            hasOptionValue(commandLine, "JOB_EXPORT_ONLY_DEFAULT_CONTEXT");

        }
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkLogged();
        final BuildJobServerCommand command = getServerCommand();
        // this object serves every buildJob of the session: start each build as a plain job
        exportAsMicroService = false;
        // Timing is enabled only in debug mode and switched off in the finally block, because the
        // TimeMeasure settings are static and shared.
        TimeMeasure.display = CommonsPlugin.isDebugMode();
        TimeMeasure.displaySteps = CommonsPlugin.isDebugMode();
        TimeMeasure.measureActive = CommonsPlugin.isDebugMode();
        String exportJobKey = "exportJob in commandline";
        TimeMeasure.begin(exportJobKey);
        try {
            final CommandProcessor cmdProcessor = new CommandProcessor();
            // Reinitializing and regenerating code before the handler is initialized means the
            // export works on freshly generated sources.
            cmdProcessor.reInitialize();
            TimeMeasure.step(exportJobKey, "reInitialize");
            cmdProcessor.generateCode();
            TimeMeasure.step(exportJobKey, "generateCode");
            JobHandler handler = new JobHandler() {

                // A non-empty job type must be the name of an ERepositoryObjectType constant, or
                // valueOf throws; setValues defaults it to PROCESS.
                @Override
                protected ERepositoryObjectType getType() {
                    String jobType = command.getJobType();
                    if (jobType != null && jobType.length() > 0) {
                        return ERepositoryObjectType.valueOf(jobType);
                    }
                    return super.getType();
                }

            };
            checkLog4jState();
            handler.init(command.getJobName(), command.getJobVersion());
            Map<ExportChoice, Object> exportChoiceMap = JobScriptsManagerFactory.getDefaultExportChoiceMap();
            // Starts from the factory defaults and always compiles the code and includes
            // dependencies; the other choices mirror the command's switches.
            exportChoiceMap.put(ExportChoice.doNotCompileCode, false);
            exportChoiceMap.put(ExportChoice.needDependencies, true);
            exportChoiceMap.put(ExportChoice.addStatistics, command.isAddStatisticsCode());
            exportChoiceMap.put(ExportChoice.needAntScript, command.isAddAntScript());
            exportChoiceMap.put(ExportChoice.needMavenScript, command.isAddMavenScript());
            exportChoiceMap.put(ExportChoice.applyToChildren, command.isApplyContextToChildren());
            exportChoiceMap.put(ExportChoice.needContext, command.isIncludeContext());
            exportChoiceMap.put(ExportChoice.binaries, command.isBinaries());
            exportChoiceMap.put(ExportChoice.needSourceCode, command.isIncludeJavaSource());
            exportChoiceMap.put(ExportChoice.executeTests, command.isExecuteTests());
            // check for the TEST
            exportChoiceMap.put(ExportChoice.includeTestSource, command.isIncludeTestSource());

            exportChoiceMap.put(ExportChoice.includeLibs, command.isIncludeLibs());
            // One log4j level option drives both entries: needLog4jLevel is true exactly when a
            // level was given.
            exportChoiceMap.put(ExportChoice.needLog4jLevel, command.getLog4jLevel() != null);
            exportChoiceMap.put(ExportChoice.log4jLevel, command.getLog4jLevel());
            String jobName = command.getJobName();
            // Any handler property labelled with the job name and carrying BUILD_TYPE
            // REST_STANDALONE_MS turns the export into a microservice.
            for (Property property : handler.getProperties()) {
                if (Arrays.asList(new String[] { "REST_STANDALONE_MS" })
                        .contains(property.getAdditionalProperties().get("BUILD_TYPE"))
                        && StringUtils.equals(property.getLabel(), jobName)) {
                    exportAsMicroService = true;
                }
            }
            if ("Microservice".equals(command.getBuildType())) {
                exportAsMicroService = true;
            }
            isOffline = MavenPlugin.getMavenConfiguration().isOffline();// save the status
            if (exportAsMicroService) {
                ProcessorUtilities.setExportJobAsMicroSerivce(true);
                // A microservice export drops the job item and source code and forces meta info
                // and context. A launcher is added for a zip export, and the Maven script option
                // also adds the assembly and the launcher.
                exportChoiceMap.put(ExportChoice.needJobItem, false);
                exportChoiceMap.put(ExportChoice.needSourceCode, false);
                exportChoiceMap.put(ExportChoice.needMetaInfo, true);
                exportChoiceMap.put(ExportChoice.needContext, true);
                exportChoiceMap.put(ExportChoice.needLauncher, command.isExportAsZip());
                if (command.isAddMavenScript()) {
                    exportChoiceMap.put(ExportChoice.needMavenScript, true);
                    exportChoiceMap.put(ExportChoice.needAssembly, true);
                    exportChoiceMap.put(ExportChoice.needLauncher, true);
                }

                exportChoiceMap.put(ExportChoice.onlyDefautContext, command.isOnlyExportDefaultContext());
                CommonsPlugin.setESBMicorservice(true);
                // The m2e offline preference is switched off so dependencies can be fetched; this
                // only happens when Maven was offline.
                if (isOffline) {// try to set online mode
                    InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core").putBoolean("eclipse.m2.offline", false);//$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            handler.export(command.getDestDir(), command.getArchiveFileName(), command.getJobContext(),
                    command.getLog4jLevel(), -1, -1, command.isExportToOSGI(), command.getJobName(), command.getJobVersion(),
                    null, exportChoiceMap);
            TimeMeasure.step(exportJobKey, "doExportJob");
        } finally {
            TimeMeasure.end(exportJobKey);
            TimeMeasure.display = false;
            TimeMeasure.displaySteps = false;
            TimeMeasure.measureActive = false;
            // Offline mode is restored only when it was on before, matching the switch above, and
            // the ESB microservice flag is cleared whether or not the export succeeded.
            if (exportAsMicroService) {
                if (isOffline) {
                    InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core")
                            .putBoolean("eclipse.m2.offline", isOffline);//$NON-NLS-1$ //$NON-NLS-2$
                }
                CommonsPlugin.setESBMicorservice(false);
            }
        }

        return null;
    }
}
