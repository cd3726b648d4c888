/*
 * Runs the migrationCheck command end to end through the stub launcher, then checks both the H2
 * database it writes and the messages it prints. Each test builds one semicolon-separated command
 * string and hands it to run, which launches the command-line application on the shared workspace
 * and returns the captured standard output. rows then reads the resulting tables back as
 * pipe-joined strings. The first test creates the project in one launch, drops routine item files
 * straight into its folder, and then logs on, creates a job and checks in a second launch.
 */
package org.talend.commandline.migrationcheck.command;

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
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.utils.VersionUtils;

import host.Launcher;

/**
 * migrationCheck as the launcher runs it, on a local project DEMO with a job and two routines: one needing a jar that
 * is not installed, one whose code does not compile.
 */
public class MigrationCheckCommandTest {

    private static final String LOGON = "initLocal;logonProject -pn DEMO -ul me@x.org;"; //$NON-NLS-1$

    /**
     * Static, so every launch in both tests uses the same workspace under ws and the same project
     * DEMO.
     */
    @TempDir
    static File dir;

    /**
     * Commands report success, FAILED and refusal messages on System.out, so stdout is captured;
     * the finally block restores it even when the launch throws.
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

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens the database that migrationCheck created as migration_check under the data folder.
     * NON_KEYWORDS=START,END lets H2 accept those column names. Each row becomes one string of its
     * columns joined by '|', so (1, DEMO, version) gives "1|DEMO|version".
     */
    private static List<String> rows(File data, String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (Connection conn = DriverManager.getConnection("jdbc:h2:" + data.getPath() //$NON-NLS-1$
                + "/migration_check;NON_KEYWORDS=START,END;AUTO_SERVER=TRUE"); //$NON-NLS-1$
                ResultSet rs = conn.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void storesProjectItemsAndProblems() throws Exception {
        File job = new File(dir, "job.txt"); //$NON-NLS-1$
        write(job, "component tRowGenerator gen_1\n"); //$NON-NLS-1$
        // The project is created in its own launch, so its folder ws/DEMO exists before the
        // routine items are written into it and picked up at logon.
        run("initLocal;createProject -pn demo -pd demo -pl java -pa me@x.org"); //$NON-NLS-1$
        String routine = "type=ROUTINES\nversion=0.1\nroutine.packageType=routines\n"; //$NON-NLS-1$
        // Dates imports a jar that is not installed, so it should yield a MISSING_JAR row.
        // Bad-Name's hyphen cannot appear in a Java class name, so its code fails to compile.
        write(new File(dir, "ws/DEMO/code/routines/Dates_0.1.item"), //$NON-NLS-1$
                routine + "id=r1\nlabel=Dates\nroutine.import.0=not-installed-1.0.jar\n"); //$NON-NLS-1$
        write(new File(dir, "ws/DEMO/code/routines/Bad-Name_0.1.item"), routine + "id=r2\nlabel=Bad-Name\n"); //$NON-NLS-1$ //$NON-NLS-2$
        File data = new File(dir, "data"); //$NON-NLS-1$

        String output = run(LOGON + "createJob job1 -sf " + job + ";migrationCheck -dp " + data); //$NON-NLS-1$ //$NON-NLS-2$
        // Item failures are recorded in the database, not printed, so the command's output must
        // contain no FAILED even though two items fail.
        assertFalse(output.contains("FAILED"), output); //$NON-NLS-1$

        // ID 1 because this is the first project row in a fresh database.
        assertEquals(List.of("1|DEMO|" + VersionUtils.getTalendVersion()), //$NON-NLS-1$
                rows(data, "SELECT PROJECT_ID, PROJECT_LABEL, VERSION FROM PROJECT_CHECK_INFO")); //$NON-NLS-1$
        // The sort follows character codes: 'B' < 'D' < 'j'.
        assertEquals(List.of("Bad-Name|FAILED", "Dates|FAILED", "job1|SUCCESS"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                rows(data, "SELECT NAME, STATUS FROM MIGRATE_ITEM_INFO WHERE PROJECT_ID = 1 ORDER BY NAME")); //$NON-NLS-1$
        // JOB_ID refers to MIGRATE_ITEM_INFO.ID for routines as well as jobs.
        assertEquals(List.of("Dates|not-installed-1.0.jar"), rows(data, //$NON-NLS-1$
                "SELECT I.NAME, J.JAR_NAME FROM MISSING_JAR J JOIN MIGRATE_ITEM_INFO I ON I.ID = J.JOB_ID")); //$NON-NLS-1$
        assertEquals(List.of("Bad-Name"), rows(data, //$NON-NLS-1$
                "SELECT I.NAME FROM COMPILATION_ERROR E JOIN MIGRATE_ITEM_INFO I ON I.ID = E.JOB_ID")); //$NON-NLS-1$
    }

    @Test
    public void refusedWithoutLogonOrDataPath() throws Exception {
        File data = new File(dir, "unused"); //$NON-NLS-1$
        // The first migrationCheck runs after logoffProject and must be refused. The second runs
        // logged on but without -dp.
        String output = run("initLocal;logoffProject;migrationCheck -dp " + data + ";" + LOGON + "migrationCheck"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(output.contains("should be logged on a repository"), output); //$NON-NLS-1$
        assertTrue(output.contains("Must provide the data dir."), output); //$NON-NLS-1$
        // Neither refused run may create the data folder.
        assertFalse(data.exists());
    }
}
