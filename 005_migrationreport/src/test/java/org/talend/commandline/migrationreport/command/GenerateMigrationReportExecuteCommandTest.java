package org.talend.commandline.migrationreport.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.client.command.extension.GenerateMigrationReportServerCommand;
import org.talend.commandline.client.constant.extension.GenerateMigrationReportDefine;
import org.talend.commandline.migrationreport.util.MigrationReportException;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import host.Launcher;

/**
 * generateMigrationReport on the database the migration check writes (schema of 004's ddl/migration_check.sql).
 */
class GenerateMigrationReportExecuteCommandTest {

    private static final String SCHEMA = "../004_migrationcheck/src/main/resources/ddl/migration_check.sql"; //$NON-NLS-1$

    @TempDir
    Path dir;

    @BeforeAll
    static void startHost() throws Exception {
        Launcher.startPlatform();
    }

    @Test
    void writesZippedPdfForOneVersionAndForFromToPair() throws Exception {
        File data = dir.resolve("data").toFile(); //$NON-NLS-1$
        fillCheckResults(data);

        run(data, dir.resolve("out/one").toString(), null); //$NON-NLS-1$
        String one = zippedPdfText(dir.resolve("out/one.zip"), "one.pdf"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(one.contains("8.0.1") && one.contains("job1") && one.contains("tOld"), one); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        run(data, dir.resolve("out/pair.zip").toString(), "7.3.1"); //$NON-NLS-1$ //$NON-NLS-2$
        String pair = zippedPdfText(dir.resolve("out/pair.zip"), "pair.pdf"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(pair.contains("7.3.1 to 8.0.1") && pair.contains("SUCCESS") && pair.contains("tOld"), pair); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void dataPathWithoutDatabaseFails() throws Exception {
        File empty = dir.resolve("empty").toFile(); //$NON-NLS-1$
        empty.mkdirs();
        assertThrows(MigrationReportException.class, () -> run(empty, dir.resolve("out/r").toString(), null)); //$NON-NLS-1$
        assertEquals(false, dir.resolve("out/r.zip").toFile().exists()); //$NON-NLS-1$
    }

    private static void run(File data, String report, String fromVersion) throws Exception {
        GenerateMigrationReportServerCommand serverCommand = new GenerateMigrationReportServerCommand();
        serverCommand.setValue(GenerateMigrationReportDefine.DATA_PATH, data.getPath());
        serverCommand.setValue(GenerateMigrationReportDefine.REPORT_PATH, report);
        serverCommand.setValue(GenerateMigrationReportDefine.FROM_VERSION, fromVersion);
        serverCommand.setValue(GenerateMigrationReportDefine.TO_VERSION, "8.0.1"); //$NON-NLS-1$
        serverCommand.setValue(GenerateMigrationReportDefine.PROJECTS, "DEMO|OTHER"); //$NON-NLS-1$
        GenerateMigrationReportExecuteCommand command = new GenerateMigrationReportExecuteCommand();
        command.setServerCommand(serverCommand);
        command.execute();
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
