/*
 * Populates an audit database and makes the new audit id available to later commands. setValues
 * requires the JDBC URL, driver and user; the password is optional. execute requires a logon,
 * prepares the audit object and opens its Hibernate session factory with those settings. It then
 * maps the returned audit id to this command's id in CommandLineManager, which is how
 * GenerateAuditReportExecuteCommand later finds these connection settings. executeInstudio skips
 * the logon check and the map and stores the id on the server command.
 */
package org.talend.commandline.audit.command;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.audit.util.CommandLineManager;
import org.talend.commandline.client.command.extension.PopulateAuditServerCommand;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.audit.TalendAuditSelectMode2;

public class PopulateAuditExecuteCommand extends AbstractExecuteCommand {

    @Override
    public PopulateAuditServerCommand getServerCommand() {
        return (PopulateAuditServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine cl, Option rootOption) throws Exception {
        this.checkServerCommand();
        // Nothing is read or validated when the command line or root option is null.
        if (cl != null && rootOption != null) {
            setOptionValue(cl, "JDBC_URL", true, true, new IllegalArgumentException(
                    "the url of audit database must be set."));

            setOptionValue(cl, "DB_DRIVER", true, true, new IllegalArgumentException(
                    "the db_driver of audit database must be set."));

            setOptionValue(cl, "DB_USER", true, true, new IllegalArgumentException(
                    "the userName of audit database must be set."));

            // userPassword can null if not password
            setOptionValue(cl, "USER_PASSWORD");
        }
    }

    @Override
    public Object execute() throws Exception {
        this.checkServerCommand();
        // The logon is checked on every run, whereas the combined populate-and-generate command
        // checks it only when headless.
        this.checkLogged();

        PopulateAuditServerCommand serverCommand = this.getServerCommand();
        TalendAuditSelectMode2 audit = new TalendAuditSelectMode2();
        // setUp comes first; the audit id is read only after the session factory has been created.
        audit.setUp();

        List<IRepositoryViewObject> list = new ArrayList<IRepositoryViewObject>();

        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (!type.isDIItemType() || type.equals(ERepositoryObjectType.SNIPPETS)
                    || type.equals(ERepositoryObjectType.RECYCLE_BIN) || type.equals(ERepositoryObjectType.CODE)
                    || type.equals(ERepositoryObjectType.ROUTINES) || type.equals(ERepositoryObjectType.SQLPATTERNS)) {
                continue;
            }
            list.addAll(ProxyRepositoryFactory.getInstance().getAll(type));
        }
        audit.createHibernateSessionFactory(serverCommand.getDbDriver(), serverCommand.getJdbcUrl(),
                serverCommand.getDbUser(), serverCommand.getDbPassword());

        String auditId = audit.getAuditId();
        // A null id fails the command instead of being stored as a map key.
        if (auditId != null) {
            // This id belongs to the queued command; GenerateAuditReportExecuteCommand passes it
            // back to getCommand to recover this server command.
            int cmdId = CommandLineApplication.getState().getCommandId(serverCommand);
            // A repeated audit id replaces the earlier command id, so the latest populate command
            // wins.
            CommandLineManager.getInstance().getCommandWithAuditIdMap().put(auditId, cmdId);
            return auditId;
        } else {
            throw new RuntimeException("the generated audit id is null.");
        }

    }

    /**
     * Populates from the studio (CommandLineService): no logon check and no command queue, so the new audit id is
     * kept on the server command instead of CommandLineManager.
     */
    public Object executeInstudio() throws Exception {
        this.checkServerCommand();
        PopulateAuditServerCommand serverCommand = this.getServerCommand();
        TalendAuditSelectMode2 audit = new TalendAuditSelectMode2();
        audit.setUp();
        audit.createHibernateSessionFactory(serverCommand.getDbDriver(), serverCommand.getJdbcUrl(),
                serverCommand.getDbUser(), serverCommand.getDbPassword());
        String auditId = audit.getAuditId();
        // Keeping the id on the server command lets the studio caller find it without
        // CommandLineManager.
        serverCommand.setLastAuditId(auditId);
        return auditId;
    }
}
