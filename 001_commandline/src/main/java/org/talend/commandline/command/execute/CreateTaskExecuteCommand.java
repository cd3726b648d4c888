/*
 * Creates a scheduled task on the administration server for a job in the current project.
 * setValues collects the task name, job name and execution server, which are required, plus
 * optional branch, version, context and several flags. execute finds the job by label and checks
 * that the job is valid. It then checks any requested version and context against the job and
 * fills in defaults: the branch "trunk", the version "Latest" and the job's default context.
 * Finally it calls IClient.createTask with the logged-in user, the clear password and the resolved
 * values.
 */
package org.talend.commandline.command.execute;

import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.extension.CreateTaskServerCommand;
import org.talend.commandline.util.CommandsHelper;
import org.talend.commons.utils.Version;
import org.talend.core.CorePlugin;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.User;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;

public class CreateTaskExecuteCommand extends AbstractExecuteCommand {

    /**
     * This is the branch used when none is given; it applies only once a matching job has been
     * found.
     */
    private static final String OPTION_BRANCH = "trunk";

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        checkServerCommand();
        if (commandLine == null || parentOption == null) {
            return;
        }

        setArgValue(commandLine, parentOption, "taskName", true, new IllegalArgumentException(
                "Must provide the task name."));

        setOptionValue(commandLine, "PROJECT_NAME");
        
        setOptionValue(commandLine, "PROJECT_BRANCH");
        
        setOptionValue(commandLine, "JOB_NAME", true, true, new IllegalArgumentException(
                "Must provide the job name."));
        
        hasOptionValue(commandLine, "ACTIVE");
        
        setOptionValue(commandLine, "DESCRIPTION");
        
        setOptionValue(commandLine, "JOB_VERSION");

        setOptionValue(commandLine, "JOB_CONTEXT");

        setOptionValue(commandLine, "EXECUTION_SERVER", true, true, new IllegalArgumentException(
                "Must provide the execution server."));

        hasOptionValue(commandLine, "JOB_APPLY_CONTEXT_TO_CHILDREN");

        hasOptionValue(commandLine, "REGENERATE_JOB_ON_CHANGE");
        
        hasOptionValue(commandLine, "ADD_STATISTICS_CODE_ENABLE");

        hasOptionValue(commandLine, "EXEC_STATISTICS_ENABLED");

        setOptionValue(commandLine, "ON_UNKNOWN_STATE_JOB");

        setOptionValue(commandLine, "ON_UNAVAILABLE_JOBSERVER");
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkLogged();

        CreateTaskServerCommand command = (CreateTaskServerCommand) getServerCommand();

        final RepositoryContext repositoryContext = (RepositoryContext) CorePlugin.getContext().getProperty(
                "repositoryContext");
        // The task goes to the server at the repository context's "url" field, with the user taken
        // from that same context.
        String adminUrl = (String) repositoryContext.getFields().get("url"); //$NON-NLS-1$
        User user = repositoryContext.getUser();
        Project currentProject = ProjectManager.getInstance().getCurrentProject();

        ProcessItem existJobItem = null;

        // With no current project the job lookup and all defaulting are skipped, so branch,
        // version and context reach the server exactly as given, possibly null.
        if(currentProject != null) {
            boolean existJob = false;
            List<IRepositoryViewObject> jobItems = ProxyRepositoryFactory.getInstance().getAll(currentProject, ERepositoryObjectType.PROCESS);
            for (IRepositoryViewObject jobItem : jobItems){
                // The first job whose label equals the name exactly (case-sensitive) is taken;
                // with a null job name nothing matches and the command throws.
                if (command.getJobName() != null && command.getJobName().equals(jobItem.getLabel())){
                    existJobItem = (ProcessItem) jobItem.getProperty().getItem();
                    existJob = true;
                    break;
                }
            }
            if (!existJob){
                throw new IllegalArgumentException("can not find the job " + command.getJobName());
            }
        }
        
        String defaultBranch = command.getBranchName();
        String defaultJobContext = command.getJobConntext();
        String defaultJobVersion = command.getJobVersion();

        if (existJobItem != null){
            // The job must pass CommandsHelper.validItem before any task is created for it.
            if (!CommandsHelper.validItem(existJobItem)) {
                throw new IllegalArgumentException("Can't create task for invalid job " + command.getJobName());
            }
            boolean isExistContext = false;
            ProcessType process = existJobItem.getProcess();
            if (defaultBranch == null) {
                defaultBranch = OPTION_BRANCH;
            }
            if (defaultJobVersion != null) {
                boolean isExistVersion = false;
                // validates the version format
                new Version(defaultJobVersion);
                // A requested version must match one of the job's stored versions as an exact
                // string, so "0.1" does not match "0.10".
                List<IRepositoryViewObject> allVersions = ProxyRepositoryFactory.getInstance().getAllVersion(currentProject,
                        existJobItem.getProperty().getId(), false);
                for (IRepositoryViewObject object : allVersions){
                    if (object.getVersion().equals(defaultJobVersion)){
                        isExistVersion = true;
                        break;
                    }
                }
                if (!isExistVersion) {
                    throw new IllegalArgumentException("can not find the job version " + defaultJobVersion);
                }
            }else{
                // With no version given, the literal "Latest" is sent instead of a concrete
                // version number.
                defaultJobVersion = "Latest";
            }
            if (defaultJobContext != null) {
                List<ContextType> contextList = process.getContext();
                for (ContextType context : contextList) {
                    // Context names are compared case-sensitively against the contexts defined in
                    // the job's process.
                    if (context.getName().equals(defaultJobContext)) {
                        isExistContext = true;
                        break;
                    }
                }
                if (!isExistContext) {
                    throw new IllegalArgumentException("can not find the context " + defaultJobContext);
                }
            }else{
                // With no context given, the process's default context name is used.
                defaultJobContext = process.getDefaultContext();
            }
        }

        // The client is chosen by the admin URL, and the password sent is the repository context's
        // clear password, not anything from the command options.
        IClient administratorClient = ClientFactory.getInstance().getClient(adminUrl);
        administratorClient.createTask(user, repositoryContext.getClearPassword(),
                 command.getTaskName(), command.getActive(), command.getDesc(),
                 defaultBranch, command.getJobName(),
                 defaultJobVersion, defaultJobContext,
                 command.isApplyContextToChildren(), command.isRegenerateJobOnChange(),
                 command.getExecutionServer(), command.isExecuteStatistics(),
                 command.getUnavilableJobserver(), command.isAddStatisticsCodeEnable(),
                 command.onUnknownStateJob());

        return null;
    }
}
