package org.talend.commandline.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.service.ICommandLineService;
import org.talend.utils.sugars.TypedReturnCode;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import host.Launcher;

/**
 * The audit jobs on H2 over a local project DEMO holding two jobs: the three commands as the launcher runs them, and
 * the host's ICommandLineService.
 */
public class AuditCommandsTest {

    private static final String H2 = "org.h2.Driver"; //$NON-NLS-1$

    private static final String LOGON = "initLocal;logonProject -pn DEMO -ul me@x.org;"; //$NON-NLS-1$

    @TempDir
    static File dir;

    /**
     * Runs the launcher on the workspace with this command line and returns what the program printed.
     */
    private static String run(String commands) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8")); //$NON-NLS-1$
        try {
            Launcher.launch(new String[] { "-application", "org.talend.commandline.CommandLine", "-data", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    new File(dir, "ws").getPath(), commands }); //$NON-NLS-1$
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8"); //$NON-NLS-1$
    }

    private static String url(String name) {
        return "jdbc:h2:" + new File(dir, "db/" + name).getPath(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String database(String name) {
        return " -ju " + url(name) + " -dd " + H2 + " -du sa"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @BeforeAll
    static void createProjectWithJobs() throws Exception {
        File job1 = new File(dir, "job1.txt"); //$NON-NLS-1$
        Files.write(job1.toPath(), "component tFileInputDelimited in_1\ncomponent tMap map_1\ncomponent tLogRow log_1\n" //$NON-NLS-1$
                .getBytes(StandardCharsets.UTF_8));
        File job2 = new File(dir, "job2.txt"); //$NON-NLS-1$
        Files.write(job2.toPath(), "component tRowGenerator gen_1\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        String output = run("initLocal;createProject -pn demo -pd demo -pl java -pa me@x.org;" + LOGON //$NON-NLS-1$
                + "createJob loadCustomers -sf " + job1 + ";createJob generateRows -sf " + job2); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(output.contains("FAILED"), output); //$NON-NLS-1$
    }

    @Test
    public void populateAuditThenGenerateItsReport() throws Exception {
        File zip = new File(dir, "report/audit.zip"); //$NON-NLS-1$
        String output = run(LOGON + "populateAudit" + database("report") + ";generateAuditReport 1 -fp " + zip //$NON-NLS-1$ //$NON-NLS-2$
                + " -t default;generateAuditReport 7 -fp " + zip + " -t default"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.contains("result: 1") && output.contains("result: true"), output); //$NON-NLS-1$ //$NON-NLS-2$
        // only an audit populated in this session can be reported
        assertTrue(output.contains("The audit id is not existed"), output); //$NON-NLS-1$
        try (Connection conn = DriverManager.getConnection(url("report"), "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT j.NAME, j.COMPONENT_COUNT, j.COMPLEX_COUNT, a.AUDIT FROM \"job\" j" //$NON-NLS-1$
                        + " JOIN \"audit\" a ON a.AUDIT_ID = j.AUDIT_ID ORDER BY j.NAME")) { //$NON-NLS-1$
            assertTrue(rs.next());
            assertEquals("generateRows 1 0", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertTrue(rs.getString(4).matches("DEMO_\\d{8}_\\d{6}"), rs.getString(4)); //$NON-NLS-1$
            assertTrue(rs.next());
            assertEquals("loadCustomers 3 1", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertFalse(rs.next());
        }
        String text = pdfText(zip);
        assertTrue(text.contains("Audited items: 2") && text.contains("loadCustomers") && text.contains("tMap"), text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    public void populateAndGenerateReportWritesZippedPdf() throws Exception {
        File zip = new File(dir, "both/audit.zip"); //$NON-NLS-1$
        String output = run(LOGON + "populateAndGenerateReport" + database("both") + " -fp " + zip); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(output.contains("result: true"), output); //$NON-NLS-1$
        assertTrue(pdfText(zip).contains("generateRows")); //$NON-NLS-1$
        // a bare file name: the zip goes to the working directory
        File bare = new File("audit-" + System.nanoTime() + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            output = run(LOGON + "populateAndGenerateReport" + database("both") + " -fp " + bare.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertTrue(output.contains("result: true"), output); //$NON-NLS-1$
            assertTrue(pdfText(bare).contains("generateRows")); //$NON-NLS-1$
        } finally {
            bare.delete();
        }
    }

    @Test
    public void wrongDriverUrlOrForeignTablesFailPopulate() throws Exception {
        try (Connection conn = DriverManager.getConnection(url("foreign"), "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE customers (ID INT)"); //$NON-NLS-1$
        }
        String output = run(LOGON + "populateAudit -ju " + url("wrong") + " -dd com.example.NoDriver -du sa" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ";populateAudit -ju jdbc:nodb:" + dir + " -dd " + H2 + " -du sa;populateAudit" + database("foreign")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertTrue(output.contains("Don't support the database with driver: com.example.NoDriver"), output); //$NON-NLS-1$
        assertTrue(output.contains("Cannot connect to the audit database jdbc:nodb:"), output); //$NON-NLS-1$
        assertTrue(output.contains("must hold only the audit tables") && output.contains(": CUSTOMERS"), output); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void hostServiceAuditsListsAndReports() throws Exception {
        run(LOGON);
        ICommandLineService service = (ICommandLineService) GlobalServiceRegister.getDefault().getService(
                ICommandLineService.class);
        String url = url("service"); //$NON-NLS-1$
        TypedReturnCode<Connection> rc = service.checkConnection(null, url, H2, "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(rc.isOk(), rc.getMessage());
        assertFalse(service.checkConnection(null, "jdbc:nodb:x", H2, "sa", "").isOk()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // nothing populated yet: no report
        assertFalse(service.generateAuditReport(dir.getPath(), "default")); //$NON-NLS-1$

        service.populateAudit(url, H2, "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$
        service.populateAudit(url, H2, "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$
        Map<Integer, String> audits = service.listAllHistoryAudits(url, H2, "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Arrays.asList(2, 1), new ArrayList<Integer>(audits.keySet()));

        File one = new File(dir, "service/one.zip"); //$NON-NLS-1$
        service.populateHistoryAudit(1, url, H2, "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(service.generateAuditReport(one.getPath(), "default")); //$NON-NLS-1$
        assertTrue(pdfText(one).contains("1 - DEMO_"), pdfText(one)); //$NON-NLS-1$

        Map<String, String> result = service.generateAuditReport(new File(dir, "service").getPath() + File.separator); //$NON-NLS-1$
        assertEquals("true", result.get("audit_generate_report_status")); //$NON-NLS-1$ //$NON-NLS-2$
        String path = result.get("audit_generate_report_path"); //$NON-NLS-1$
        assertTrue(path.matches(".*reportProject_\\d{8}_\\d{6}_demo\\.zip") && new File(path).isFile(), path); //$NON-NLS-1$
    }

    /**
     * @return the text of the first page of the one PDF in the zip
     */
    private static String pdfText(File zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry = in.getNextEntry();
            assertTrue(entry.getName().matches("DEMO_\\d{8}_\\d{6}\\.pdf"), entry.getName()); //$NON-NLS-1$
            byte[] pdf = in.readAllBytes();
            assertEquals(null, in.getNextEntry());
            return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        }
    }
}
