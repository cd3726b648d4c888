/*
 * Exposes the audit features to the studio through ICommandLineService: it populates an audit
 * database, selects an earlier audit, lists stored audits, checks database settings and builds
 * zipped audit reports. The field paServercommand carries state between calls. populateAudit or
 * populateHistoryAudit must run first, because the report methods read the last audit id from it
 * and answer false while it is unset. Most methods end with HibernateUtils.close in a finally
 * block. Most failures are passed to ExceptionHandler.process and rethrown unchecked;
 * checkConnection reports them in its return code instead, and populateHistoryAudit only hands
 * them to the handler.
 */
package org.talend.commandline.audit;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.talend.commandline.audit.command.GenerateAuditReportExecuteCommand;
import org.talend.commandline.audit.command.PopulateAuditExecuteCommand;
import org.talend.commandline.audit.datasource.HibernateUtils;
import org.talend.commandline.audit.i18n.Messages;
import org.talend.commandline.audit.util.AuditReportHelper;
import org.talend.commandline.audit.util.SettingsProvider;
import org.talend.commandline.client.command.extension.GenerateAuditReportServerCommand;
import org.talend.commandline.client.command.extension.PopulateAuditServerCommand;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.service.ICommandLineService;
import org.talend.repository.ProjectManager;
import org.talend.utils.sugars.TypedReturnCode;

public class CommandLineService implements ICommandLineService {

    /**
     * Set by populateAudit and populateHistoryAudit and read by both generateAuditReport methods;
     * it is null until one of those has run, and each such call replaces the earlier command.
     */
    public PopulateAuditServerCommand paServercommand;

    /**
     * Runs a full population against the given database inside the studio, and keeps the new
     * server command in paServercommand so that a later report reads its last audit id.
     */
    public void populateAudit(String url, String driver, String user, String password) {
        try {
            paServercommand = new PopulateAuditServerCommand(url, driver, user, password);
            PopulateAuditExecuteCommand executeCommand = new PopulateAuditExecuteCommand();
            executeCommand.setServerCommand(paServercommand);
            executeCommand.executeInstudio();
        } catch (Exception e) {
            ExceptionHandler.process(e);
            throw new RuntimeException(e);
        } finally {
            HibernateUtils.close();
        }
    }

    /**
     * Reports on the audit id held by paServercommand; path is the zip target and template is
     * passed on to the server command. The execute command also receives paServercommand, and its
     * result is cast to Boolean, so a result of another type ends up inside the wrapped
     * RuntimeException.
     */
    public boolean generateAuditReport(String path, String template) {
        try {
            // Without a prior populateAudit or populateHistoryAudit there is no audit to report
            // on, so the method answers false instead of failing.
            if (paServercommand == null) {
                return false;
            }
            String auditId = paServercommand.getLastAuditId();
            GenerateAuditReportServerCommand serverCommand = new GenerateAuditReportServerCommand(auditId, path, template);
            GenerateAuditReportExecuteCommand executeCommand = new GenerateAuditReportExecuteCommand();
            executeCommand.setServerCommand(serverCommand);
            return (Boolean) executeCommand.executeInstudio(paServercommand);
        } catch (Exception e) {
            ExceptionHandler.process(e);
            throw new RuntimeException(e);
        } finally {
            HibernateUtils.close();
        }
    }

    /**
     * Builds the zip path, runs the report, and returns both the path and the outcome under the
     * AuditReportHelper keys.
     */
    public Map<String, String> generateAuditReport(String path) {
        Map<String, String> result = new HashMap<String, String>();
        String dateName = SettingsProvider.getInstance().getReportFileDateFormat().format(new Date());
        String projectName = ProjectManager.getInstance().getCurrentProject().getLabel();
        String auditReportName = new StringBuilder("reportProject_").append(dateName).append("_").append(projectName).toString();
        // Fallback folder, used when path is null or empty.
        String filePath = "c:/Talend/CommandLine/exports/Reports/";
        if (StringUtils.isNotEmpty(path)) {
            filePath = path;
        }
        // path is joined with no separator, so it must end with one: for project DEMO, "/tmp/out/"
        // gives "/tmp/out/reportProject_<date>_DEMO.zip", while "/tmp/out" gives
        // "/tmp/outreportProject_<date>_DEMO.zip".
        filePath = filePath + auditReportName + ".zip";
        result.put(AuditReportHelper.AUDIT_GENERATE_REPORT_PATH, filePath);
        // The status is stored as the text "true" or "false"; an exception in the report step
        // propagates, and then no map is returned.
        result.put(AuditReportHelper.AUDIT_GENERATE_REPORT_STATUS, Boolean.toString(generateAuditReport(filePath, "default")));
        return result;
    }

    /**
     * Tests the settings by opening one connection for the given database version; rc is ok, with
     * the success message, only when a connection actually came back.
     */
    public TypedReturnCode<Connection> checkConnection(String version, String url, String driver, String user, String password) {
        Connection connection = null;
        TypedReturnCode<Connection> rc = new TypedReturnCode<Connection>();
        rc.setOk(false);
        try {
            HibernateUtils.setDbVersion(version);
            connection = HibernateUtils.createConnection(driver, url, user, password);
            if (connection != null) {
                rc.setOk(true);
                rc.setObject(connection);
                rc.setMessage(Messages.getString("HibernateUtils.connectionSuccessful"));
            }
        } catch (Exception e) {
            // An exception gives ok false with the exception message; the finally block below
            // still runs before this return.
            rc.setOk(false);
            rc.setMessage(e.getMessage());
            return rc;
        } finally {
            if (connection != null) {
                HibernateUtils.closeConnection(connection);
            }
            HibernateUtils.close();
        }
        return rc;
    }

    /**
     * Delegates to a new TalendRating, whose map is ordered from the highest audit id down; any
     * failure is handed to ExceptionHandler and rethrown unchecked.
     */
    public Map<Integer, String> listAllHistoryAudits(String url, String driver, String user, String password) {
        TalendRating rating = new TalendRating();
        Map<Integer, String> result = new HashMap<Integer, String>();
        try {
            result = rating.listAllHistoryAudits(url, driver, user, password);
        } catch (Exception e) {
            ExceptionHandler.process(e);
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Selects an earlier audit for reporting without populating anything: it stores a server
     * command whose last audit id is auditId, so the next generateAuditReport reports on that
     * audit.
     */
    public void populateHistoryAudit(Integer auditId, String url, String driver, String user, String password) {
        try {
            paServercommand = new PopulateAuditServerCommand(url, driver, user, password);
            paServercommand.setLastAuditId(auditId.toString());
        } catch (Exception e) {
            // Unlike the other methods, a failure is only handed to the handler and not rethrown.
            // Depending on which step failed, paServercommand then holds either the new command or
            // the previous one.
            ExceptionHandler.process(e);
            return;
        } finally {
            HibernateUtils.close();
        }
    }

}
