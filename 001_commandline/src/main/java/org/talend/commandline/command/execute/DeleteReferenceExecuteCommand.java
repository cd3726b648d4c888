/*
 * Removes project references from the current project over a remote connection, after checking the
 * project's status. The names come as one pipe-separated option, for example "a|b". Each name must
 * match an existing project other than the current one, compared without regard to case. For each
 * name, the first reference whose technical label equals the upper-cased name is removed from a
 * copy of the reference list. The copy is saved only when at least one reference was removed, and
 * an exception is thrown otherwise.
 */
package org.talend.commandline.command.execute;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.lang3.StringUtils;
import org.talend.commandline.client.command.extension.DeleteReferenceCommand;
import org.talend.commandline.util.Messages;
import org.talend.commandline.util.ProjectReferenceHelper;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.ui.login.LoginHelper;

public class DeleteReferenceExecuteCommand extends AbstractExecuteCommand {

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        checkServerCommand();

        if (commandLine == null || parentOption == null) {
            return;
        }

        setOptionValue(commandLine, "REFERENCE_PROJECT_NAMES", true, true, new IllegalArgumentException(
                Messages.getString("DeleteReferenceExecuteCommand.checkCommandOption.message"))); //$NON-NLS-1$
    }

    @Override
    public DeleteReferenceCommand getServerCommand() {
        return (DeleteReferenceCommand) super.getServerCommand();
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkInitialized();
        checkLogged();
        // Only remote connections are accepted; a local connection ends the command with an
        // exception before anything else is read.
        if (!LoginHelper.isRemotesConnection()) {
            throw new Exception(Messages.getString("DeleteReferenceExecuteCommand.isRemotesConnection.message")); //$NON-NLS-1$
        }

        /*
         * check the project status.
         */
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        // A true result from the status check aborts the command.
        if (ProjectReferenceHelper.checkProjectStatus(currentProject)) {
            throw new Exception(Messages.getString("ProjectReferenceHelper.checkProjectStatus.message")); //$NON-NLS-1$
        }

        // Removal works on a copy, and that copy is what gets saved, so the project's own list is
        // not edited directly.
        List<ProjectReference> output = new ArrayList<ProjectReference>(currentProject.getProjectReferenceList());

        boolean valid = false;

        DeleteReferenceCommand command = getServerCommand();

        String refNames = command.getReferenceProjectNames();

        if (StringUtils.isNotEmpty(refNames)) {
            // The pipe is escaped because split takes a regular expression; "a|b" yields "a" and
            // "b", while an unescaped pipe would split between every character.
            for (String refProjectName : refNames.split("\\|")) {
                /*
                 * check each reference name and remove the matching reference.
                 */
                if (!this.checkCommandValid(currentProject, refProjectName)) {
                    throw new Exception(Messages.getString("DeleteReferenceExecuteCommand.checkCommandValid.message")); //$NON-NLS-1$
                }

                for (ProjectReference pRef : output) {
                    // The upper-cased name is compared exactly with the technical label, so "demo"
                    // matches the label "DEMO". The break right after remove stops the loop before
                    // the changed list is iterated again.
                    if (pRef.getReferencedProject().getTechnicalLabel().equals(refProjectName.toUpperCase())) {
                        output.remove(pRef);
                        valid = true;
                        break;
                    }
                }

            }
        }

        // valid becomes true after any one removal, so a name that is a real project but is not
        // referenced is skipped silently as long as another name removed something.
        if (valid) {
            ProjectReferenceHelper.saveProjectReferenceSettings(currentProject, output);
        } else { // not set correct reference param, throw exception and exit.
            throw new Exception(Messages.getString("DeleteReferenceExecuteCommand.checkCommandValid.message")); //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Check command is valid or not.
     * 
     * @param currentMainProject
     * @param refProjectName
     * @return
     * @throws PersistenceException
     * @throws BusinessException
     */
    private boolean checkCommandValid(Project currentMainProject, String refProjectName) throws PersistenceException,
            BusinessException {
        boolean valid = false;

        // Returns true once any project's technical label matches the name without regard to case.
        Project[] projects = ProxyRepositoryFactory.getInstance().readProject();

        for (Project p : projects) {
            /*
             * the current project can not be its own reference.
             */
            if (currentMainProject.getTechnicalLabel().equalsIgnoreCase(refProjectName.toUpperCase())) {
                // The self-reference test does not depend on p, so naming the current project
                // skips every entry and the method returns false.
                continue;
            }
            if (p.getTechnicalLabel().equalsIgnoreCase(refProjectName.toUpperCase())) {
                valid = true;
                break;
            }
        }

        return valid;

    }

}
