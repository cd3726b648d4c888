/*
 * Asks the administration server at the repository's URL whether updates are needed and, if so,
 * downloads and installs them. Credentials come from the TAC_USER and TAC_USER_PASSWORD options.
 * When an option is missing, the logged-in repository user's login or clear password is used
 * instead. After an install that changes the product type, or any install while not headless, it
 * sets the static finishUpdate flag and a NORMAL_STOP state so the application stops and can
 * restart.
 */
package org.talend.commandline.command.execute;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.CommandLineApplicationState;
import org.talend.commandline.client.command.extension.CheckAndUpdateServerCommand;
import org.talend.commons.CommonsPlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.services.ICoreTisService;

public class CheckAndUpdateExecuteCommand extends AbstractExecuteCommand {

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        checkServerCommand();
        if (commandLine == null || parentOption == null) {
            return;
        }

        setOptionValue(commandLine, "TAC_USER");
        setOptionValue(commandLine, "TAC_USER_PASSWORD");
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkInitialized();
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The admin URL is the "url" entry of the repository context fields, and it is passed
        // unchanged to all three service calls.
        String adminUrl = (String) factory.getRepositoryContext().getFields().get("url");
        CheckAndUpdateServerCommand cmd = (CheckAndUpdateServerCommand) getServerCommand();
        String tacUser = cmd.getTACUser();
        String tacPassword = cmd.getUserPassword();
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext repositoryContext = (RepositoryContext) ctx.getProperty("repositoryContext");
        // The fallback works only when a repository context with a logged-in user exists;
        // otherwise missing credentials are passed on as null.
        if (repositoryContext != null && repositoryContext.getUser() != null) {
            if (tacUser == null) {
                tacUser = repositoryContext.getUser().getLogin();
            }
            if (tacPassword == null) {
                tacPassword = repositoryContext.getClearPassword();
            }
        }
        // If no ICoreTisService is registered, nothing is checked or installed and the command
        // returns null.
        ICoreTisService tisCoreService = (ICoreTisService) GlobalServiceRegister.getDefault().getService(ICoreTisService.class);
        if (tisCoreService != null && tisCoreService.needUpdate(tacUser, tacPassword, adminUrl)) {
            // The type comparison is taken before the updates are downloaded and installed.
            boolean isSameType = tisCoreService.isTheSameType(tacUser, tacPassword, adminUrl);
            tisCoreService.downLoadAndInstallUpdates(tacUser, tacPassword, adminUrl);
            // Example: a headless run whose update keeps the same type continues running, while a
            // type change or a non-headless run sets the stop state.
            if (!isSameType || !CommonsPlugin.isHeadless()) {
                // should stop and restart to update
                CommandLineApplication.finishUpdate = true;
                CommandLineApplication.getState().setLevel(CommandLineApplicationState.Level.NORMAL_STOP);
            }
        }

        return null;
    }
}
