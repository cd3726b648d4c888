/*
 * Reads the publish command's parsed command line into the server command, then runs the publish:
 * it regenerates code, builds the export choices and passes every server command value to
 * JobHandler.publish. setValues feeds each argument and option through the inherited setArgValue,
 * setOptionValue and hasOptionValue helpers, stating which values are required and which have
 * defaults. execute later reads the server command's getters, so it depends on those values having
 * been stored first. Debug mode turns on step timing for the run, and the timing is switched off
 * again in every case.
 */
package org.talend.commandline.command.extension;

import java.util.Map;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.extension.PublishJobServerCommand;
import org.talend.commandline.command.CommandProcessor;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commandline.util.JobHandler;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.utils.time.TimeMeasure;
import org.talend.core.nexus.ArtifactRepositoryBean.AuthType;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManagerFactory;

public class PublishJobExecuteCommand extends AbstractExecuteCommand {

    @Override
    public PublishJobServerCommand getServerCommand() {
        return (PublishJobServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        // The server command check runs before the null test, so whatever it enforces still
        // applies when there is nothing to parse.
        checkServerCommand();
        // With no command line or parent option nothing is read, and the server command keeps its
        // current values.
        if (commandLine == null || parentOption == null) {
            return;
        }

        // The job name is a positional argument under parentOption, unlike the named options
        // below, and the given exception is supplied for when it is missing.
        this.setArgValue(commandLine, parentOption, "JOB_NAME", true, new IllegalArgumentException("Must provide the route name."));
        this.setOptionValue(commandLine, "ARTIFACT_REPOSITORY", true, true,
                new IllegalArgumentException("Must set the Artifact Repository."));
        this.setOptionValue(commandLine, "USERNAME");
        this.setOptionValue(commandLine, "PASSWORD", true, true,
                new IllegalArgumentException("Must set the password."));
        // AUTH_TYPE defaults to "USERPASSWORD"; execute turns the string into an AuthType with
        // AuthType.getByRepType.
        this.setOptionValue(commandLine, "AUTH_TYPE", "USERPASSWORD");
        
        this.setOptionValue(commandLine, "VERSION");
        this.setOptionValue(commandLine, "PUBLISH_VERSION");
        this.setOptionValue(commandLine, "GROUP");
        this.setOptionValue(commandLine, "ARTIFACT", true, true, new IllegalArgumentException(
                "Must set the artifactId."));
        // SNAPSHOT here and JOB_APPLY_CONTEXT_TO_CHILDREN below are flags, checked for presence
        // with hasOptionValue instead of being read as a value.
        this.hasOptionValue(commandLine, "SNAPSHOT");
        this.setOptionValue(commandLine, "TYPE");
        this.setOptionValue(commandLine, "JOB_CONTEXT");
        this.hasOptionValue(commandLine, "JOB_APPLY_CONTEXT_TO_CHILDREN");
        this.setOptionValue(commandLine, "JOB_INCLUDE_CONTEXT", true);
        this.setOptionValue(commandLine, "JOB_EXECUTE_TESTS", true);
        this.setOptionValue(commandLine, "JOB_EXECUTE_TESTS", true);
        // REPOSITORY_TYPE defaults to "NEXUS_3" when the option is absent.
        this.setOptionValue(commandLine, "REPOSITORY_TYPE", "NEXUS_3");
    }

    @Override
    public Object execute() throws Exception {
        // The server command and login checks run before timing starts, so a failed check leaves
        // the TimeMeasure flags untouched.
        checkServerCommand();
        checkLogged();

        PublishJobServerCommand serverCommand = getServerCommand();

        final String publishJobKey = "publishJob";
        // All three timing flags follow debug mode, and the finally block clears them so later
        // commands do not inherit them.
        TimeMeasure.display = CommonsPlugin.isDebugMode();
        TimeMeasure.displaySteps = CommonsPlugin.isDebugMode();
        TimeMeasure.measureActive = CommonsPlugin.isDebugMode();
        TimeMeasure.begin(publishJobKey);

        try {

            CommandProcessor cmdProcessor = new CommandProcessor();
            // Reinitialisation and code generation run in this order before the export, and each
            // is recorded as a step under the same key.
            cmdProcessor.reInitialize();
            TimeMeasure.step(publishJobKey, "reInitialize");
            cmdProcessor.generateCode();
            TimeMeasure.step(publishJobKey, "generateCode");

            JobHandler jobHandler = new JobHandler();
            
            // Starts from the default export choices and overrides only the three that the command
            // line controls.
            Map<ExportChoice, Object> exportChoiceMap = JobScriptsManagerFactory.getDefaultExportChoiceMap();
    		exportChoiceMap.put(ExportChoice.applyToChildren, serverCommand.isApplyContextToChildren());
    		exportChoiceMap.put(ExportChoice.needContext, serverCommand.isIncludeContext());
    		exportChoiceMap.put(ExportChoice.executeTests, serverCommand.isExecuteTests());
            
            jobHandler.publish(serverCommand.getJobName(), serverCommand.getArtifactRepository(), serverCommand.getUsername(), serverCommand.getPassword(), AuthType.getByRepType(serverCommand.getAuthType()), serverCommand.getRepositoryType(),
            		serverCommand.getJobVersion(), serverCommand.getPublishVersion(), serverCommand.getJobGroup(), serverCommand.getArtifactId(),
            		serverCommand.isSnapshot(), serverCommand.getType(), serverCommand.getJobContext(), exportChoiceMap);
            TimeMeasure.step(publishJobKey, "doPublishJob");
        } finally {

            // Ends the measurement even when publishing throws, so the key is always closed.
            TimeMeasure.end(publishJobKey);

            TimeMeasure.display = false;
            TimeMeasure.displaySteps = false;
            TimeMeasure.measureActive = false;
        }

        // There is no result value: success is returned as null and failure comes only as an
        // exception.
        return null;
    }

}
