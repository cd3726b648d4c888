/*
 * Builds a migration-check PDF report from a database of check results and zips it. setValues
 * copies the command-line options into the server command, and execute reads them back from it.
 * execute compiles the JRXML templates shipped in the plugin bundle. It then opens the shared
 * DatabaseFactory connection, creates views for the requested versions and projects, fills the
 * summary report from that connection, exports it as a PDF beside the report path and zips the
 * PDF. Whether a from-version is given decides which template folder is used, and the connection
 * opened here is closed in a finally block whatever the outcome.
 */
package org.talend.commandline.migrationreport.command;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.talend.commandline.client.command.extension.GenerateMigrationReportServerCommand;
import org.talend.commandline.client.constant.extension.GenerateMigrationReportDefine;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commandline.migrationreport.MigrationReportPlugin;
import org.talend.commandline.migrationreport.datasource.DatabaseFactory;
import org.talend.commandline.migrationreport.report.ReportParamsConstants;
import org.talend.commandline.migrationreport.util.MigrationReportException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ui.branding.IBrandingService;
import org.talend.utils.io.FilesUtils;

public class GenerateMigrationReportExecuteCommand extends AbstractExecuteCommand {

    /**
     * Template folder used when a from-version is given; ONE_VERSION_REPORTS_DIR is used
     * otherwise.
     */
    private static final String REPORTS_DIR = "reports"; //$NON-NLS-1$

    private static final String ONE_VERSION_REPORTS_DIR = "one_version_reports"; //$NON-NLS-1$

    private static final String LOGO = "icons/logo.png"; //$NON-NLS-1$

    private static final String SUB_REPORTS_DIR = "subreport"; //$NON-NLS-1$

    /**
     * Top-level template, compiled from .jrxml into a .jasper file in the same folder before it is
     * loaded.
     */
    private static final String SUMMARY_REPORT_NAME = "migration_check_summary";

    private static final String JRXML_EXTENSION = ".jrxml";

    private static final String JASPER_EXTENSION = ".jasper";

    /**
     * Narrows the inherited server command; a command of another type set on this object makes the
     * cast throw ClassCastException.
     */
    @Override
    public GenerateMigrationReportServerCommand getServerCommand() {
        return (GenerateMigrationReportServerCommand) super.getServerCommand();
    }

    /**
     * A null commandLine or option leaves the server command untouched. FROM_VERSION is the only
     * option set without an exception argument, and leaving it empty later switches execute to the
     * one-version templates.
     */
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();
        if (commandLine == null || option == null) {
            return;
        }
        setOptionValue(commandLine, GenerateMigrationReportDefine.DATA_PATH, true, true, new IllegalArgumentException(
                "Must provide the data dir."));
        setOptionValue(commandLine, GenerateMigrationReportDefine.REPORT_PATH, true, true, new IllegalArgumentException(
                "Must provide the report dir."));
        setOptionValue(commandLine, GenerateMigrationReportDefine.FROM_VERSION);
        setOptionValue(commandLine, GenerateMigrationReportDefine.TO_VERSION, true, true, new IllegalArgumentException(
                "Must provide the target product version."));
        setOptionValue(commandLine, GenerateMigrationReportDefine.PROJECTS, true, true, new IllegalArgumentException(
                "Must provide the migration check projects."));

    }

    public Object execute() throws Exception {

        checkServerCommand();

        GenerateMigrationReportServerCommand serverCommand = getServerCommand();
        String dataPath = serverCommand.getDataPath();
        String reportPath = serverCommand.getReportPath();
        String fromVersion = serverCommand.getFromVersion();
        String toVersion = serverCommand.getToVersion();
        String projectsStr = serverCommand.getProjects();

        // The absolute form gives relative names such as "out.zip" a parent folder, which is
        // created here if it is missing.
        File reportFile = new File(reportPath).getAbsoluteFile();
        if (reportFile.getParentFile() == null || !reportFile.getParentFile().exists()) {
            try {
                reportFile.getParentFile().mkdirs();
            } catch (Exception e) {
                throw new FileNotFoundException("Folder " + dataPath + " not exist");
            }
        }

        // Projects are pipe-separated and blank entries are dropped, but kept entries are not
        // trimmed: "A||B " yields "A" and "B ".
        String[] projects = projectsStr.split("\\|");
        List<String> projectList = new ArrayList<String>();
        for (String project : projects) {
            if (project.trim().length() > 0) {
                projectList.add(project);
            }
        }

        // A null or empty from-version selects the one-version templates, so a single-version
        // report can be produced.
        String reportTemplateDir = (fromVersion == null || "".equals(fromVersion)) ? ONE_VERSION_REPORTS_DIR : REPORTS_DIR;
        File subReportDir = getResourceFile(reportTemplateDir + File.separator + SUB_REPORTS_DIR);
        File[] listFiles = subReportDir.listFiles();
        List<File> allJrxmls = new ArrayList<File>();
        allJrxmls.add(getResourceFile(reportTemplateDir + File.separator + SUMMARY_REPORT_NAME + JRXML_EXTENSION));
        // Every file in the subreport folder is listed, but only .jrxml files are compiled below,
        // each into a .jasper file beside its source.
        allJrxmls.addAll(Arrays.asList(listFiles));
        for (File file : allJrxmls) {
            if (file.getName().endsWith(JRXML_EXTENSION)) {
                JasperCompileManager.compileReportToFile(file.getAbsolutePath());
            }
        }
        File summary_report = null;
        // Looked up after the compile step, which writes it; if it is still absent, no report is produced.
        try {
            summary_report = getResourceFile(reportTemplateDir + File.separator + SUMMARY_REPORT_NAME + JASPER_EXTENSION);
        } catch (Exception e) {
           // a missing compiled report is handled below
        }
        // Without a compiled summary report the command returns null quietly instead of failing.
        if (summary_report == null || !summary_report.exists()) {
            return null;
        }
        // The views must exist before the fill step, because filling runs on this same singleton
        // connection.
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        try {
            dbFactory.createDBCon(dataPath);
            dbFactory.createViewsForLatestMigrationCheck(fromVersion, toVersion, projectList);

            Map parameters = new HashMap();
            String title = " Migration Check";
            String logoFile = this.getResourceFile(LOGO).getAbsolutePath();
            // The title gains the corporation name as a prefix, e.g. "Acme" gives "Acme Migration
            // Check". A corporation name other than the one compared below swaps the logo for the
            // alternate icon.
            IBrandingService brandingService = (IBrandingService) GlobalServiceRegister.getDefault().getService(
                    IBrandingService.class);
            if (brandingService != null && brandingService.getCorporationName() != null) {
                title = brandingService.getCorporationName() + title;
                if (!("Talend".equals(brandingService.getCorporationName().trim()))) {
                    logoFile = this.getResourceFile("icons/tempty_logo.png").getAbsolutePath();
                }
            }
            // The subreport path is passed with a trailing separator so it ends as a folder path.
            parameters.put(ReportParamsConstants.SUBREPORT_DIR, subReportDir.getAbsolutePath() + File.separator);
            parameters.put(ReportParamsConstants.LOGO_FILE, logoFile);
            parameters.put(ReportParamsConstants.BIG_TITLE, title);
            parameters.put(ReportParamsConstants.TO_VERSION, toVersion);
            parameters.put(ReportParamsConstants.FROM_VERSION, fromVersion);
            parameters.put(ReportParamsConstants.UN_CHECK_IMANG, this.getResourceFile("icons/Check_box.png").getAbsolutePath());
            parameters.put(ReportParamsConstants.CHECKED_IMANGE, this.getResourceFile("icons/Check_box_checked.png").getAbsolutePath());

            JasperReport jasperReport = (JasperReport) JRLoader.loadObjectFromFile(summary_report.getPath());
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, dbFactory.getConnection());

            // The PDF takes the report file's name with ".zip" cut off: "result.zip" and "result"
            // both give "result.pdf" in the report file's folder.
            String reportFileName = null;
            String name = reportFile.getName();
            reportFileName = name + ".pdf";
            if (name.endsWith(".zip")) {
                reportFileName = name.substring(0, name.indexOf(".zip")) + ".pdf";
            }
            String outputPDF = reportFile.getParent() + File.separator + reportFileName;

            List<JasperPrint> jrPrintList = new ArrayList<JasperPrint>();
            jrPrintList.add(jasperPrint);

            // Only the summary print is exported; batch-mode bookmarks are enabled for the PDF
            // outline.
            JRAbstractExporter exporter = new JRPdfExporter(DefaultJasperReportsContext.getInstance());
            setInputOutput(jrPrintList, outputPDF, exporter);
            SimplePdfExporterConfiguration configuration = new SimplePdfExporterConfiguration();
            configuration.setCreatingBatchModeBookmarks(true);
            exporter.setConfiguration(configuration);
            exporter.exportReport();
            exporter = null;
            // The archive name gets ".zip" appended when it lacks it, so a report path of "out"
            // produces "out.zip" containing "out.pdf".
            if (!reportPath.endsWith(".zip")) {
                reportPath = reportPath + ".zip";
            }
            FilesUtils.zip(new File(outputPDF), reportPath);
        } catch (Exception e) {
            // Any failure in opening, filling or exporting is wrapped in MigrationReportException,
            // and the finally block still closes the shared connection.
            throw new MigrationReportException(e);
        } finally {
            dbFactory.closeDBCon();
        }

        return null;
    }

    /**
     * Feeds the print list to the exporter as input and writes the output to the given file path.
     */
    public void setInputOutput(List<JasperPrint> jrPrintList, String output, JRAbstractExporter exporter) {
        exporter.setExporterInput(SimpleExporterInput.getInstance(jrPrintList));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
    }

    /**
     * Resolves a path inside the plugin bundle to a file on disk, returning null when the resolved
     * file does not exist.
     */
    private File getResourceFile(final String relativePath) throws IOException {
        Bundle bundle = MigrationReportPlugin.getDefault().getBundle();
        URL url = FileLocator.toFileURL(FileLocator.find(bundle, new Path(relativePath), null));
        if (url != null) {
            URL url2 = FileLocator.toFileURL(url);
            File file = new File(url2.getFile());
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
