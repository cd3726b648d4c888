/*
 * Populates an audit and generates its report in one command, with no earlier populate step
 * needed. setValues requires the JDBC URL, driver, user and report file path; the password and
 * template are optional. execute prepares the audit object, opens its Hibernate session factory
 * with the given connection settings and reads the new audit id. It resolves the project label the
 * same way the generate-only command does, from a logon step in the group or else the current
 * project. Then it passes the same connection settings to generateReport. The audit id is not
 * recorded in CommandLineManager, so a later separate generate command cannot refer to it.
 */
package org.talend.commandline.audit.command;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.client.command.extension.PopulateAndGenerateReportServerCommand;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commons.CommonsPlugin;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.audit.TalendAuditSelectMode2;
import org.talend.commandline.audit.TalendRating;
import org.talend.repository.ProjectManager;

public class PopulateAndGenerateReportExecuteCommand extends AbstractExecuteCommand {

    @Override
    public PopulateAndGenerateReportServerCommand getServerCommand() {
        return (PopulateAndGenerateReportServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine cl, Option rootOption) throws Exception {
        this.checkServerCommand();
        // When either argument is null, no option is read or checked.
        if (cl != null && rootOption != null) {

            setOptionValue(cl, "JDBC_URL", true, true, new IllegalArgumentException(
                    "the url of audit database must be set."));

            setOptionValue(cl, "DB_DRIVER", true, true, new IllegalArgumentException(
                    "the db_driver of audit database must be set."));

            setOptionValue(cl, "DB_USER", true, true, new IllegalArgumentException(
                    "the userName of audit database must be set."));

            // userPassword can null if not password
            setOptionValue(cl, "USER_PASSWORD");

            setOptionValue(cl, "FILEPATH", true, true, new IllegalArgumentException(
                    "the file path of audit report must be set."));

            setOptionValue(cl, "TEMPLATE");
        }
    }

    @Override
    public Object execute() throws Exception {
        this.checkServerCommand();
        // The logon check runs only in headless mode; inside the studio, execution continues
        // without it.
        if (CommonsPlugin.isHeadless()) {
            this.checkLogged();
        }

        PopulateAndGenerateReportServerCommand serverCommand = this.getServerCommand();
        TalendAuditSelectMode2 audit = new TalendAuditSelectMode2();
        // setUp is called before the session factory is created, and the audit id is read only
        // after that.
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
        // These connection settings are the ones checked in setValues; a null password is passed
        // through as is.
        audit.createHibernateSessionFactory(serverCommand.getDbDriver(), serverCommand.getJdbcUrl(),
                serverCommand.getDbUser(), serverCommand.getDbPassword());

        // This id comes from the audit object itself, not from the command line, and is passed
        // directly to generateReport.
        String auditId = audit.getAuditId();
        String technicalLabel = null;
        if (serverCommand.getGroupCommand() != null) {
            // The first LogonProjectCommand in the group supplies the project label; later ones
            // are ignored.
            List<JavaServerCommand> commands = serverCommand.getGroupCommand().getCommands();
            LogonProjectCommand logonCommand = null;
            for (int i = 0; i < commands.size(); i++) {
                JavaServerCommand command = commands.get(i);
                if (command instanceof LogonProjectCommand) {
                    logonCommand = (LogonProjectCommand) command;
                    break;
                }
            }
            if (logonCommand != null) {
                technicalLabel = logonCommand.getProjectTechnicalLabel();
            }
        }
        // Used when there is no group command, no logon step, or the logon step carries no label.
        if (technicalLabel == null) {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject != null) {
                technicalLabel = currentProject.getTechnicalLabel();
            }
        }
        TalendRating rating = new TalendRating();
        // The report is written to the required file path and reads the same database the audit
        // was just written to.
        return rating.generateReport(auditId, serverCommand.getFilePath(), serverCommand.getDbDriver(),
                serverCommand.getJdbcUrl(), serverCommand.getDbUser(), serverCommand.getDbPassword(), technicalLabel);
    }
}
