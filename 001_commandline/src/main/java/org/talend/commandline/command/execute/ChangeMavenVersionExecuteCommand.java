/*
 * Parses the options for a Maven version change and then applies the new version to repository
 * items inside a repository work unit. setValues copies the version argument and the SNAPSHOT,
 * SUBJOBS and ITEM_FILTER options onto the server command. execute reads those values back and
 * turns the filter text into an ItemFilter. It then checks the version together with the snapshot
 * flag and passes everything to ItemsHelper. A rejected version throws PersistenceException before
 * any repository work starts.
 */
package org.talend.commandline.command.execute;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.extension.ChangeMavenVersionCommand;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.filter.ItemFilterParser;
import org.talend.commandline.util.ItemsHelper;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.utils.MavenVersionUtils;

public class ChangeMavenVersionExecuteCommand extends AbstractExecuteCommand {

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        checkServerCommand();

        // Without a command line or parent option the method returns after the server command
        // check and leaves the command's values unset.
        if (commandLine == null || parentOption == null) {
            return;
        }

        // The supplied exception carries the message used when no new Maven version argument is
        // given.
        setArgValue(commandLine, parentOption, "MAVEN_VERSION", true, new IllegalArgumentException(
                "Must provide new Maven version!"));
        hasOptionValue(commandLine, "SNAPSHOT");
        hasOptionValue(commandLine, "SUBJOBS");
        setOptionValue(commandLine, "ITEM_FILTER");

    }

    @Override
    public ChangeMavenVersionCommand getServerCommand() {
        return (ChangeMavenVersionCommand) super.getServerCommand();
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkLogged();
        final ChangeMavenVersionCommand command = getServerCommand();
        final ItemFilter itemFilter;
        String itemFilterString = command.getItemFilter();
        // When no filter text was given, itemFilter stays null and is passed to changeMavenVersion
        // as null.
        if (itemFilterString != null) {
            itemFilter = new ItemFilterParser().parse(itemFilterString);
        } else {
            itemFilter = null;
        }

        // check if newMavenVersion is valid
        if (!MavenVersionUtils.isValidMavenVersion(command.getNewMavenVersion(), command.isSnapshot())) {
            // Validation runs before the work unit is built, so an invalid version never reaches
            // the repository items; validity is judged on both the version text and the snapshot
            // flag.
            throw new PersistenceException("Input MavenVersion is not Valid!");
        }

        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // command and itemFilter are final locals so the anonymous work unit can capture them; the
        // work unit is created with an empty label and this command.
        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("", this) {

            protected void run() throws LoginException, PersistenceException {
                try {
                    new ItemsHelper().changeMavenVersion(command.getNewMavenVersion(), command.isSnapshot(),
                            command.isSubjobs(), itemFilter);
                } catch (Exception e) {
                    // Failures inside the work unit are reported through ExceptionHandler and
                    // rethrown, so the command fails.
                    ExceptionHandler.process(e);
                    throw new PersistenceException(e.getMessage(), e);
                }
            }
        };

        workUnit.setAvoidUnloadResources(true);
        // The work unit's run method executes inside executeRepositoryWorkUnit, so the
        // PersistenceException rethrown there reaches the caller of execute.
        factory.executeRepositoryWorkUnit(workUnit);
        // Success always returns null; failure shows up only as an exception.
        return null;
    }

}
