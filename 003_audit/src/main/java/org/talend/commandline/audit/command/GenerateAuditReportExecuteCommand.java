/*
 * Generates an audit report for an audit id that a populate command created earlier in the same
 * session. setValues reads the id and rejects it unless CommandLineManager has it mapped to a
 * command id; PopulateAuditExecuteCommand.execute records that mapping, so populate must run
 * first. execute uses the mapping to fetch that populate command from the application state and
 * reuses its database settings. It takes the project label from the populate command's logon step,
 * or else from the current project. executeInstudio skips the map: it is handed the populate
 * command and always uses the current project.
 */
package org.talend.commandline.audit.command;

import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.audit.util.CommandLineManager;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.client.command.extension.GenerateAuditReportServerCommand;
import org.talend.commandline.client.command.extension.PopulateAuditServerCommand;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.core.model.general.Project;
import org.talend.commandline.audit.TalendRating;
import org.talend.repository.ProjectManager;

public class GenerateAuditReportExecuteCommand extends AbstractExecuteCommand {

    /**
     * Narrows the inherited server command to its concrete type; the cast throws
     * ClassCastException if another kind of server command was attached.
     */
    @Override
    public GenerateAuditReportServerCommand getServerCommand() {
        return (GenerateAuditReportServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine cl, Option rootOption) throws Exception {
        this.checkServerCommand();
        // With a null command line or root option, nothing is read and no check runs.
        if (cl != null && rootOption != null) {
            setArgValue(cl, rootOption, "auditId", true, new IllegalArgumentException(
                    "the id of audit must be valid."));

            // The map is keyed by the audit id string that PopulateAuditExecuteCommand.execute
            // returned and stored, so the value typed here must match it exactly.
            Integer paCommandId = CommandLineManager.getInstance().getCommandWithAuditIdMap()
                    .get(cl.getValue(rootOption).toString());
            // An id that was never populated in this process fails here, before execute can look
            // up a missing command.
            if (paCommandId == null) {
                throw new RuntimeException("The audit id is not existed");
            }

            setOptionValue(cl, "FILEPATH");
            // Unlike FILEPATH, the template is mandatory for this command.
            setOptionValue(cl, "TEMPLATE", true, true, new IllegalArgumentException(
                    "must set the template value"));
        }
    }

    @Override
    public Object execute() throws Exception {
        this.checkServerCommand();
        GenerateAuditReportServerCommand garServerCommand = this.getServerCommand();
        String auditId = garServerCommand.getAuditId();
        // Maps the audit id back to the command id of the populate command that produced it.
        Integer paCommandId = CommandLineManager.getInstance().getCommandWithAuditIdMap().get(auditId);
        // The cast holds because only PopulateAuditExecuteCommand puts entries into this map,
        // using its own server command's id.
        PopulateAuditServerCommand paServercommand = (PopulateAuditServerCommand) CommandLineApplication.getState()
                .getCommand(paCommandId);
        String technicalLabel = null;
        // Only the first LogonProjectCommand in the populate command's group counts; the loop
        // stops at it.
        if (paServercommand.getGroupCommand() != null) {
            LogonProjectCommand logonCommand = null;
            List<JavaServerCommand> commands = paServercommand.getGroupCommand().getCommands();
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
        // Falls back to the open project when there is no group, no logon step, or the logon step
        // has no label; the label stays null if no project is open.
        if (technicalLabel == null) {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject != null) {
                technicalLabel = currentProject.getTechnicalLabel();
            }
        }
        // The report is built with the populate command's driver, URL, user and password, so it
        // reads the database the audit was written to.
        TalendRating rating = new TalendRating();
        return rating.generateReport(auditId, garServerCommand.getFilePath(), paServercommand.getDbDriver(),
                paServercommand.getJdbcUrl(), paServercommand.getDbUser(), paServercommand.getDbPassword(), technicalLabel);
    }

    /**
     * Generates from the studio (CommandLineService) with the database settings of the given populate command; the
     * project is the current one.
     */
    public Object executeInstudio(PopulateAuditServerCommand paServercommand) throws Exception {
        // Here the label always comes from the current project, and no audit id lookup or check is
        // made.
        this.checkServerCommand();
        GenerateAuditReportServerCommand garServerCommand = this.getServerCommand();
        String technicalLabel = null;
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        if (currentProject != null) {
            technicalLabel = currentProject.getTechnicalLabel();
        }
        TalendRating rating = new TalendRating();
        return rating.generateReport(garServerCommand.getAuditId(), garServerCommand.getFilePath(),
                paServercommand.getDbDriver(), paServercommand.getJdbcUrl(), paServercommand.getDbUser(),
                paServercommand.getDbPassword(), technicalLabel);
    }
}
