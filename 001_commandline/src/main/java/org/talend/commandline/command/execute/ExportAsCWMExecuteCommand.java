/*
 * Exports one database connection from the repository as CWM into a destination directory.
 * setValues copies the dbConnectionName argument and the DEST_DIR option into the server command,
 * and each call carries an exception whose message asks for the missing value. execute first
 * checks the server command, the login and initialization. It then finds the connection by its
 * label among the metadata connections and resolves that item's resource URI. Finally it hands the
 * URI and directory to the core TIS service and returns null.
 */
package org.talend.commandline.command.execute;

import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.eclipse.emf.common.util.URI;
import org.talend.commandline.client.command.ExportAsCWMCommand;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.services.ICoreTisService;

public class ExportAsCWMExecuteCommand extends AbstractExecuteCommand {

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {

        checkServerCommand();

        // With no command line or option the server command keeps whatever values it already had.
        if (commandLine == null || option == null) {
            return;
        }

        setArgValue(commandLine, option, "dbConnectionName", true, new IllegalArgumentException(
                "Must provide the dbconnection name."));
        setOptionValue(commandLine, "DEST_DIR", true, true, new IllegalArgumentException(
                "Must provide the destination dir."));
    }

    @Override
    public ExportAsCWMCommand getServerCommand() {
        return (ExportAsCWMCommand) super.getServerCommand();
    }

    @Override
    public Object execute() throws Exception {

        checkServerCommand();

        checkLogged();

        checkInitialized();

        ExportAsCWMCommand command = getServerCommand();

        String dbConnectionName = command.getDBConnectionName();
        String destDir = command.getDestDir();

        List<IRepositoryViewObject> dbConnObjs = ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.METADATA_CONNECTIONS);
        IRepositoryViewObject expObj = null;
        boolean expObjExist = false;
        // The match is exact, case-sensitive equality on the label, and the first matching object
        // wins.
        for (IRepositoryViewObject repObj : dbConnObjs) {
            if (dbConnectionName.equals(repObj.getLabel())) {
                expObj = repObj;
                expObjExist = true;
                break;
            }
        }
        // This also covers an empty connection list.
        if (!expObjExist) {
            throw new IllegalArgumentException("Cannot find the database connection " + dbConnectionName);
        }

        // The item resource URI is derived from the URI of the resource that holds the
        // connection's property.
        URI itemResourceURI = new XmiResourceManager().getItemResourceURI(expObj.getProperty().eResource()
                .getURI(), null);

        ICoreTisService tisCoreService = (ICoreTisService) GlobalServiceRegister.getDefault().getService(
                ICoreTisService.class);
        // If either the URI or the service is missing, nothing is exported and the command still
        // returns null without an error.
        if (itemResourceURI != null && tisCoreService != null) {
            tisCoreService.exportAsCWM(itemResourceURI, destDir);
        }

        return null;
    }
}
