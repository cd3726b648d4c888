/*
 * Builds the audit report as a zipped PDF, and lists the audits stored for the current project.
 * generateReport runs the steps in order: it opens or reuses a JDBC connection, makes sure a
 * Hibernate session exists over it, fills the shared parameters map (logo, audit name, project,
 * render date, version), and asks JrxmlResourcesManager for the template settings. run then fills
 * each template, exports one PDF next to the target file, zips it and deletes it. The connection,
 * session and dbType fields are shared by all methods. Queries go through HQL when a session
 * exists and through hand-built SQL otherwise. run closes the session, the Hibernate setup and the
 * connection at its end, so a reused instance reconnects on its next call.
 */
package org.talend.commandline.audit;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.hibernate.Query;
import org.hibernate.Session;
import org.talend.commandline.audit.datasource.HibernateUtils;
import org.talend.commandline.audit.datasource.JrxmlResourcesManager;
import org.talend.commandline.audit.model.AuditBasicTableType;
import org.talend.commandline.audit.util.AuditReportHelper;
import org.talend.commandline.audit.util.SettingsProvider;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.utils.Version;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.system.EnvironmentUtils;
import org.talend.core.database.EDatabaseTypeName;
import org.talend.core.model.general.Project;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.repository.ProjectManager;
import org.talend.utils.io.FilesUtils;

public class TalendRating {

    public static final String PDF_TYPE = "pdf";

    /**
     * This and the other name constants are keys in the parameter maps that setParameter and
     * createSubReport hand to JasperFillManager, or keys read from the map that
     * JrxmlResourcesManager returns.
     */
    public static final String AUDIT_NAME = "AUDIT_NAME";

    public static final String PROJECT_ID = "PROJECT_ID";

    public static final String LOGO_FILE = "LOGO_FILE";

    public static final String DB_TYPE = "DB_TYPE";

    private static final String NEED_TITLE = "NEED_TITLE";

    public static final String JR_TEMPLATE_FILE = "JR_TEMPLATE_FILE";

    public static final String SUBREPORT_DIR = "SUBREPORT_DIR";

    public static final String GENERATE_DATE = "GENERATE_DATE";

    public static final String AUDIT_VERSION = "AUDIT_VERSION";

    /**
     * Reused across calls while it is open; run closes it, so each report after the first opens a
     * new one.
     */
    private Connection connection;

    /**
     * When this is non-null, audit names and lists are read with HQL and the session is also
     * passed to the report; when it is null, the JDBC branches are used.
     */
    private Session session;

    @SuppressWarnings("unused")
    private Properties presentationProperties;

    /**
     * Target zip path; its parent folder also receives the intermediate PDF.
     */
    private String outputFilename;

    /**
     * Each generateReport call replaces the source, so reusing an instance prints only its own report.
     */
    private List<Map<String, Object>> jrxmlSourceList = new ArrayList<Map<String, Object>>();

    /**
     * Never cleared: each generateReport call overwrites the same keys, and createSubReport copies
     * the map before adding its per-template entries.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    /**
     * Derived from the driver class name on each public call; it chooses the identifier quote
     * character for the hand-built SQL.
     */
    private EDatabaseTypeName dbType;

    /**
     * Returns true whenever no exception occurs, because the result of run is not checked; every
     * failure surfaces as an exception.
     */
    public boolean generateReport(String auditId, String outputFile, String driverClassName, String connectionUrl,
            String userName, String password, String projectName) throws Exception {

        this.outputFilename = outputFile;
        dbType = AuditReportHelper.getTypeByClassName(driverClassName);
        // The connection is reused only while it is still open; after an earlier run closed it, a
        // new one is created here.
        if (connection == null || connection.isClosed()) {
            connection = HibernateUtils.createConnection(driverClassName, connectionUrl, userName, password);
        }
        checkSession(driverClassName, connectionUrl, userName, password);

        // Must come after checkSession, because the audit name is read through the session or the
        // connection set up there.
        setParameter(auditId, projectName);
        collectJrxmlSources();

        run();
        return true;
    }

    /**
     * The argument order here is url before driver, the reverse of generateReport. It sets up the
     * same connection and session, but does not close them afterwards.
     */
    public Map<Integer, String> listAllHistoryAudits(String connectionUrl, String driverClassName, String userName,
            String password) throws Exception {
        dbType = AuditReportHelper.getTypeByClassName(driverClassName);
        if (connection == null || connection.isClosed()) {
            connection = HibernateUtils.createConnection(driverClassName, connectionUrl, userName, password);
        }
        checkSession(driverClassName, connectionUrl, userName, password);
        return getAllAuditInfos();
    }

    private Map<Integer, String> getAllAuditInfos() throws SQLException {
        // The reversed comparator orders the map from the highest audit id down, so the HQL ORDER
        // BY has no effect on the order the caller sees. A repeated id keeps the last row read.
        Map<Integer, String> audits = new TreeMap<Integer, String>(new Comparator<Integer>() {

            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);// reversed order
            }
        });

        // With no current project the prefix is empty, so LIKE matches every audit, and the suffix
        // check then keeps only names of at most 16 characters.
        String projectName = "";
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        if (currentProject != null) {
            projectName = currentProject.getTechnicalLabel();
        }

        if (session != null) {
            Query query = session
                    .createQuery("select AUD.auditId,AUD.auditCreationTs,AUD.audit from Audit AUD where AUD.audit LIKE ? ORDER BY AUD.auditCreationTs ASC ");
            // LIKE also matches longer project names with the same start: for project DEMO, audits
            // of project DEMO2 match 'DEMO%', but stripping 16 characters leaves DEMO2, so the
            // check below skips them. Names shorter than 16 characters are kept without that
            // check.
            query.setString(0, projectName + "%");
            List list = query.list();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Object[] tuple = (Object[]) iterator.next();
                Integer auditId = (Integer) tuple[0];
                String auditCreation = (String) tuple[1];
                String audit = (String) tuple[2];
                // the audit name is the project label followed by a 16-character suffix
                if (StringUtils.isNotEmpty(audit) && audit.length() >= 16) {
                    String auditProjectName = audit.substring(0, audit.length() - 16);
                    if (projectName != null && !projectName.equals(auditProjectName)) {
                        continue;
                    }
                }
                audits.put(auditId, auditCreation);
            }
            return audits;
        } else if (connection != null) {
            PreparedStatement statement = null;
            ResultSet res = null;
            // Every identifier is wrapped in this database-specific quote, which depends on dbType
            // having been set by the public method before this runs.
            String quote = TalendQuoteUtils.getQuoteByDBType(dbType);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(quote).append("AUDIT_ID").append(quote).append(",").append(quote)
                    .append("AUDIT_CREATION_TS").append(quote).append(",").append(quote).append("AUDIT").append(quote)
                    .append(" FROM ").append(quote).append(AuditBasicTableType.SequenceType.AUDIT.getTableName()).append(quote)
                    .append(" WHERE ").append(quote).append("AUDIT").append(quote).append(" LIKE ?");
            try {
                statement = connection.prepareStatement(sql.toString());
                statement.setString(1, projectName + "%");
                res = statement.executeQuery();
                while (res.next()) {
                    Integer auditId = res.getInt(1);
                    String auditCreation = res.getString(2);
                    String audit = res.getString(3);
                    if (StringUtils.isNotEmpty(audit) && audit.length() >= 16) {
                        String auditProjectName = audit.substring(0, audit.length() - 16);
                        if (projectName != null && !projectName.equals(auditProjectName)) {
                            continue;
                        }
                    }
                    audits.put(auditId, auditCreation);
                }
            } finally {
                if (res != null) {
                    res.close();
                }
                if (statement != null) {
                    statement.close();
                }
            }
            return audits;
        }

        // Reached only when neither a session nor a connection exists; the caller then gets an
        // empty map.
        return audits;
    }

    /**
     * A connection failure here is only printed, and the method goes on to set up Hibernate and
     * ask for a session over whatever connection is held.
     */
    private void checkSession(String driverClassName, String connectionUrl, String userName, String password)
            throws BusinessException, SQLException {
        if (connection == null || connection.isClosed()) {
            try {
                connection = HibernateUtils.createConnection(driverClassName, connectionUrl, userName, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // try to connect audit database and get session
        if (HibernateUtils.getSessionFactory() == null || HibernateUtils.getSessionFactory().isClosed()) {
            // The session factory is built once and reused until it is closed; run closes it
            // through HibernateUtils.close, so the next report rebuilds it here.
            HibernateUtils.init(connectionUrl, driverClassName, userName, password);
        }
        // The session is obtained for the same connection that the report fill later uses.
        session = HibernateUtils.getSession(connection);
    }

    /**
     * Fills the shared parameters with values that every template receives: logo file, audit name,
     * project, render date and version.
     */
    private void setParameter(String auditId, String projectName) throws IOException, SQLException {
        String filename = "reports/audit_logo.png";
        // The logo is located inside the org.talend.commandline.audit bundle and turned into a
        // file URL, so that the report engine can read it from a plain path.
        URL logoUrl = FileLocator.toFileURL(FileLocator.find(Platform.getBundle("org.talend.commandline.audit"), new Path(filename),
                null));

        // The URL file part is percent-encoded, so for example "My%20Workspace" becomes "My
        // Workspace" before the File is built.
        String logoPath = URLDecoder.decode(logoUrl.getFile(), "UTF-8");
        File file = new File(logoPath);
        parameters.put(LOGO_FILE, file.getAbsolutePath());
        String auditName = getAuditName(connection, auditId);
        parameters.put(AUDIT_NAME, auditName);
        parameters.put(PROJECT_ID, projectName);

        Date date = new Date();
        DateFormat sdf = SettingsProvider.getInstance().getReportFooterDateFormat();
        // Footer text of the form "Rendered on <date>", formatted with the report footer date
        // format from SettingsProvider.
        parameters.put(GENERATE_DATE, new StringBuilder("Rendered on ").append(sdf.format(date)).toString());

        Version auditVersion = new Version(VersionUtils.getVersion());
        parameters.put(AUDIT_VERSION, auditVersion.toString());
    }

    /**
     * Returns an empty string when no audit has this id. A non-numeric auditId throws
     * NumberFormatException before the query is executed.
     */
    private String getAuditName(Connection sqlConn, String auditId) throws SQLException {
        String auditName = "";

        if (session == null) {
            PreparedStatement statement = null;
            ResultSet res = null;
            String quote = TalendQuoteUtils.getQuoteByDBType(dbType);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(quote).append("AUDIT").append(quote).append(" FROM ").append(quote)
                    .append(AuditBasicTableType.SequenceType.AUDIT.getTableName()).append(quote).append(" WHERE ").append(quote)
                    .append("AUDIT_ID").append(quote).append(" = ?");
            try {
                statement = sqlConn.prepareStatement(sql.toString());
                statement.setInt(1, Integer.valueOf(auditId));
                res = statement.executeQuery();
                // If several rows match, the last one read wins; the HQL branch below takes the
                // first.
                while (res.next()) {
                    auditName = res.getString(1);
                }
            } finally {
                if (res != null) {
                    res.close();
                }
                if (statement != null) {
                    statement.close();
                }
            }
        } else {
            Query query = session.createQuery("select AUD.audit from Audit AUD where AUD.auditId=?");
            query.setInteger(0, Integer.valueOf(auditId));
            List list = query.list();
            if (!list.isEmpty()) {
                auditName = (String) list.get(0);
            }
        }
        return auditName;

    }

    /**
     * Replaces the parameter map of an earlier call; run fills one report per map.
     */
    private void collectJrxmlSources() throws Exception {
        JrxmlResourcesManager jrxmlResourcesManager = AuditReportHelper.createJrxmlResourcesManager(dbType);
        // The templates are synchronised before processParameters reads the settings for them.
        jrxmlResourcesManager.synchReports();

        Map<String, Object> jrParamMap = jrxmlResourcesManager.processParameters();
        jrxmlSourceList.clear();
        jrxmlSourceList.add(jrParamMap);

    }

    /**
     * Fills every collected template, exports all of them as one PDF, and zips it into
     * outputFilename. It returns true on completion; any failure is thrown after the cleanup in
     * the finally block.
     */
    public boolean run() throws Exception {
        boolean ok = true;
        List<JasperPrint> jrPrintList = new ArrayList<JasperPrint>();
        try {
            if (jrxmlSourceList != null && jrxmlSourceList.size() > 0) {
                LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();
                // On macOS the fill runs under the Metal look and feel, and the previous one is
                // restored in the finally block even if a fill fails.
                if (EnvironmentUtils.isMacOsSytem()) {
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                }
                try {
                    for (Map<String, Object> jrParamMap : jrxmlSourceList) {
                        JasperPrint jasperPrint = createSubReport(jrParamMap, true);
                        // A null print means that the map had no template file, so that entry is
                        // left out of the PDF.
                        if (jasperPrint != null) {
                            jrPrintList.add(jasperPrint);
                        }
                    }
                } finally {
                    if (EnvironmentUtils.isMacOsSytem()) {
                        UIManager.setLookAndFeel(currentLookAndFeel);
                    }
                }
            }

            Date date = new Date();
            DateFormat sdf = SettingsProvider.getInstance().getReportFileDateFormat();
            // For project DEMO the intermediate name is "DEMO_<date>.pdf", formatted with the
            // report file date format; with outputFilename "/tmp/r/report.zip" it is written as
            // "/tmp/r/DEMO_<date>.pdf".
            String fileName = new StringBuilder().append(parameters.get(PROJECT_ID)).append("_").append(sdf.format(date)).append('.')
                    .append(PDF_TYPE).toString();
            // A bare file name puts the PDF in the working directory, where the zip goes too.
            File zipfile = new File(outputFilename);
            String output = zipfile.getAbsoluteFile().getParentFile().getAbsolutePath() + File.separatorChar + fileName;
            IPath destZipPath = new Path(output);
            File file = destZipPath.toFile().getParentFile();
            if (!file.exists()) {
                // When the folder cannot be created, the exception still passes through the
                // cleanup below.
                if (!file.mkdirs()) {
                    throw new Exception("Failed to create directory: " + file.getPath());
                }
            }

            JRAbstractExporter exporter = new JRPdfExporter(DefaultJasperReportsContext.getInstance());
            setInputOutput(jrPrintList, output, exporter);

            SimplePdfExporterConfiguration configuration = new SimplePdfExporterConfiguration();
            // All prints go into one PDF, and batch-mode bookmarks add an outline entry for each
            // print in the list.
            configuration.setCreatingBatchModeBookmarks(true);
            exporter.setConfiguration(configuration);
            exporter.exportReport();

            exporter = null;
            File temp = new File(output);
            // The PDF is only an intermediate file: it is zipped into outputFilename and then deleted.
            FilesUtils.zip(temp, outputFilename);
            // The result of delete is not checked, so a PDF that could not be deleted stays next
            // to the zip without any error.
            temp.delete();
        } finally {
            // Cleanup runs whether or not the report is written: session first, then the session
            // factory, then the connection.
            if (session != null) {
                HibernateUtils.closeSession(session);
            }
            HibernateUtils.close();

            if (connection != null) {
                HibernateUtils.closeConnection(connection);
            }
        }
        return ok;
    }

    /**
     * Sets the whole list as one batch input and the given path as the output file of the
     * exporter.
     */
    public void setInputOutput(List<JasperPrint> jrPrintList, String output, JRAbstractExporter exporter) {
        exporter.setExporterInput(SimpleExporterInput.getInstance(jrPrintList));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
    }

    /**
     * Returns null when the map has no JR_TEMPLATE_FILE. Otherwise the template is loaded and
     * compiled on every call, and filled with a copy of the shared parameters plus NEED_TITLE,
     * SUBREPORT_DIR and, when present, the Hibernate session.
     */
    private JasperPrint createSubReport(Map<String, Object> jrParamMap, boolean needTitle) throws JRException {
        JasperPrint jasperPrint = null;
        Object jrTemplateFile = jrParamMap.get(JR_TEMPLATE_FILE);
        if (jrTemplateFile == null) {
            return jasperPrint;
        }
        JasperDesign jasperDesign = JRXmlLoader.load(replacePath(jrTemplateFile.toString()));
        JasperReport jasperReport = JasperCompileManager.compileReport(jasperDesign);

        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(parameters);
        params.put(NEED_TITLE, needTitle);
        params.put(SUBREPORT_DIR, jrParamMap.get(SUBREPORT_DIR));
        if (this.session != null) {
            params.put("HIBERNATE_SESSION", this.session);
        }
        // The fill runs its queries over the JDBC connection, so the connection must still be open
        // at this point.
        jasperPrint = JasperFillManager.fillReport(jasperReport, params, this.connection);
        // drop the last page of the filled report
        int size = jasperPrint.getPages().size();
        // The guard avoids removing from an empty list; a 5-page print keeps 4 pages, and a 1-page
        // print is left with none.
        if (size > 0) {
            jasperPrint.getPages().remove(size - 1);
        }
        return jasperPrint;

    }

    /**
     * Only the "%20" sequence is turned back into a space, so "My%20Reports/a.jrxml" becomes "My
     * Reports/a.jrxml"; other percent escapes stay as they are.
     */
    private String replacePath(String string) {
        return string.replaceAll("%20", " ");
    }

}
