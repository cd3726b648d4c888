package org.talend.commandline.migrationreport.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import host.Launcher;

/**
 * generateMigrationReport as the launcher runs it, on the database the migration check writes (schema of 004's
 * ddl/migration_check.sql).
 */
class GenerateMigrationReportExecuteCommandTest {

    private static final String SCHEMA = "../004_migrationcheck/src/main/resources/ddl/migration_check.sql"; //$NON-NLS-1$

    @TempDir
    Path dir;

    @Test
    void writesZippedPdfForOneVersionAndForFromToPair() throws Exception {
        File data = dir.resolve("data").toFile(); //$NON-NLS-1$
        fillCheckResults(data);
        new File("target/classes/one_version_reports/migration_check_summary.jasper").delete(); // a first run //$NON-NLS-1$

        assertFalse(run(data, dir.resolve("out/one") + " -tv 8.0.1").contains("FAILED")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String one = zippedPdfText(dir.resolve("out/one.zip"), "one.pdf"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(one.contains("8.0.1") && one.contains("job1") && one.contains("tOld"), one); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        run(data, dir.resolve("out/pair.zip") + " -fv 7.3.1 -tv 8.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
        String pair = zippedPdfText(dir.resolve("out/pair.zip"), "pair.pdf"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(pair.contains("7.3.1 to 8.0.1") && pair.contains("SUCCESS") && pair.contains("tOld"), pair); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        try { // a report path without a folder lands in the working folder
            assertFalse(run(data, "relative -tv 8.0.1").contains("FAILED")); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(new File("relative.zip").isFile()); //$NON-NLS-1$
        } finally {
            new File("relative.zip").delete(); //$NON-NLS-1$
            new File("relative.pdf").delete(); //$NON-NLS-1$
        }
    }

    @Test
    void refusedWithoutDatabaseOrTargetVersion() throws Exception {
        File empty = dir.resolve("empty").toFile(); //$NON-NLS-1$
        empty.mkdirs();
        assertTrue(run(empty, dir.resolve("out/r") + " -tv 8.0.1").contains("Table \"PROJECT_CHECK_INFO\" not found")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertFalse(dir.resolve("out/r.zip").toFile().exists()); //$NON-NLS-1$
        String output = run(empty, dir.resolve("out/r").toString()); //$NON-NLS-1$
        assertTrue(output.contains("Must provide the target product version."), output); //$NON-NLS-1$
    }

    /**
     * Runs generateMigrationReport of projects DEMO and OTHER through the launcher and returns what the program printed.
     *
     * @param reportAndVersions the report path, followed by the version options
     */
    private String run(File data, String reportAndVersions) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8")); //$NON-NLS-1$
        try {
            Launcher.launch(new String[] { "-application", "org.talend.commandline.CommandLine", "-data", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    dir.resolve("ws").toString(), "generateMigrationReport -dp " + data + " -rp " + reportAndVersions //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + " -ps DEMO|OTHER" }); //$NON-NLS-1$
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8"); //$NON-NLS-1$
    }

    /** One project DEMO checked with 7.3.1 and with 8.0.1; in 8.0.1 its job misses a component. */
    private static void fillCheckResults(File data) throws Exception {
        String url = "jdbc:h2:" + data.getPath() + "/migration_check;NON_KEYWORDS=START,END"; //$NON-NLS-1$ //$NON-NLS-2$
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            StringBuilder ddl = new StringBuilder();
            for (String line : Files.readAllLines(new File(SCHEMA).toPath(), StandardCharsets.UTF_8)) {
                ddl.append(line.startsWith("--") ? "" : line + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            for (String sql : ddl.toString().split(";")) { //$NON-NLS-1$
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
            for (String version : Arrays.asList("7.3.1", "8.0.1")) { //$NON-NLS-1$ //$NON-NLS-2$
                PreparedStatement project = conn.prepareStatement("INSERT INTO PROJECT_CHECK_INFO(PROJECT_LABEL, VERSION, " //$NON-NLS-1$
                        + "START, END, ELAPSED) VALUES('DEMO', ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 10)", //$NON-NLS-1$
                        Statement.RETURN_GENERATED_KEYS);
                project.setString(1, version);
                project.executeUpdate();
                int projectId = key(project);
                PreparedStatement item = conn.prepareStatement("INSERT INTO MIGRATE_ITEM_INFO(PROJECT_ID, ITEM_ID, NAME, TYPE, " //$NON-NLS-1$
                        + "VERSION, STATUS) VALUES(?, 'id1', 'job1', 'PROCESS', '0.1', ?)", Statement.RETURN_GENERATED_KEYS); //$NON-NLS-1$
                item.setInt(1, projectId);
                item.setString(2, "7.3.1".equals(version) ? "SUCCESS" : "FAILED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                item.executeUpdate();
                if ("8.0.1".equals(version)) { //$NON-NLS-1$
                    PreparedStatement missing = conn.prepareStatement(
                            "INSERT INTO MISSING_COMPONENT(PROJECT_ID, JOB_ID, COMPONENT_NAME) VALUES(?, ?, 'tOld')"); //$NON-NLS-1$
                    missing.setInt(1, projectId);
                    missing.setInt(2, key(item));
                    missing.executeUpdate();
                }
            }
        }
    }

    private static int key(PreparedStatement statement) throws Exception {
        java.sql.ResultSet keys = statement.getGeneratedKeys();
        keys.next();
        return keys.getInt(1);
    }

    /**
     * @return the text of the first page of the one PDF in the zip
     */
    private static String zippedPdfText(Path zip, String pdfName) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals(pdfName, new File(entry.getName()).getName());
            return new PdfTextExtractor(new PdfReader(in.readAllBytes())).getTextFromPage(1);
        }
    }
}
