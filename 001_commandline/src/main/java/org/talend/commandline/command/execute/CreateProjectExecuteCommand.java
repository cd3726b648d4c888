/*
 * Creates a local project from the name, description, language, author and password given on the
 * command line. setValues requires the first four values, and it asks for the author password only
 * when the repository connection is not local. execute refuses to run unless the connection is
 * local. In CI mode it first deletes any existing .project file under the project's technical name
 * in the workspace root. It then builds the Project through ProjectHelper and hands it to
 * RepositoryHandler.
 */
package org.talend.commandline.command.execute;

import java.io.File;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commandline.client.command.CreateProjectCommand;
import org.talend.commandline.util.RepositoryHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.ProjectHelper;
import org.talend.designer.runprocess.IRunProcessService;

public class CreateProjectExecuteCommand extends AbstractExecuteCommand {

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        checkServerCommand();
        if (commandLine == null || parentOption == null) {
            return;
        }

        // Each trailing exception holds the message reported when that value is missing.
        setOptionValue(commandLine, "PROJECT_NAME", true, true, new IllegalArgumentException("Must provide the project name."));

        setOptionValue(commandLine, "PROJECT_DESCRIPTION", true, true, new IllegalArgumentException(
                "Must provide the description of project."));

        setOptionValue(commandLine, "PROJECT_LANGUAGE", true, true, new IllegalArgumentException(
                "Must provide the language of project."));

        setOptionValue(commandLine, "PROJECT_AUTHOR", true, true, new IllegalArgumentException(
                "Must provide the author of project."));

        // The password is demanded only when checkInitLocalMode reports a non-local connection.
        if (!checkInitLocalMode()) {
            setOptionValue(commandLine, "PROJECT_AUTHOR_PASS", true, true, new IllegalArgumentException(
                    "Must provide the password of author."));
        }

    }

    @Override
    public CreateProjectCommand getServerCommand() {
        return (CreateProjectCommand) super.getServerCommand();
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkInitialized();
        // Creation goes ahead only for a local connection; otherwise an IllegalStateException
        // stops the command before any file or project is touched.
        if (!checkInitLocalMode()) {
            throw new IllegalStateException("This command works only in local mode.");
        }
        CreateProjectCommand command = getServerCommand();
        try {
            IRunProcessService runProcessService = IRunProcessService.get();
            // Only in CI mode is the stale file removed. Its path is workspace root location, then
            // the technical name derived from the project name, then .project.
            if (runProcessService != null && runProcessService.isCIMode()) {
                String technicalLabel = Project.createTechnicalName(command.getProjectName());
                File projectFile = ResourcesPlugin.getWorkspace().getRoot()
                        .getLocation()
                        .append(technicalLabel)
                        .append(".project").toFile();
                if (projectFile.exists()) {
                    projectFile.delete();
                }
            }
        } catch (Exception e) {
            // Any failure in this block, including the service lookup, is replaced by this generic
            // exception, and the original cause is not attached.
            throw new Exception("Fail to delete .project file");
        }
        // The author password is passed even in local mode, where setValues never required it, so
        // it may be null here.
        Project projectInfor = ProjectHelper.createProject(command.getProjectName(), command.getProjectDescription(),
                command.getProjectLanguage(), command.getProjectAuthor(), command.getProjectAuthorPass(), false);
        new RepositoryHandler().createProject(projectInfor);
        return null;
    }

    /**
     * Treats the repository as local when the provider has no repository factory yet; otherwise it
     * asks the factory. A PersistenceException is wrapped in an unchecked
     * UnsupportedOperationException, so both callers receive it without declaring it.
     */
    private boolean checkInitLocalMode() {
        try {
            ProxyRepositoryFactory proxyRF = ProxyRepositoryFactory.getInstance();
            boolean startInLocal = true;
            if (proxyRF.getRepositoryFactoryFromProvider() != null) {
                startInLocal = proxyRF.isLocalConnectionProvider();
            }
            return startInLocal;
        } catch (PersistenceException e) {
            throw new UnsupportedOperationException(e);
        }
    }
}
