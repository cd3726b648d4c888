/*
 * Drives the whole application in-process through the launcher. Each run builds a launch line over
 * a shared temporary workspace and swaps System.out and System.in for in-memory streams. It then
 * asserts a normal exit and returns the printed text for string and regex checks. The tests thus
 * judge only the program's output, status.log and the log4j output.
 */
package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.filter.FilterRegistry;
import org.talend.commandline.util.CommandsHelper;

import host.Launcher;

/**
 * The application as the launcher starts it: commands on the launch line in NORMAL mode, the shell, a script file,
 * the command execute listeners.
 */
public class CommandLineApplicationTest {

    /**
     * The launch switch, as the program itself spells it.
     */
    private static final String DISABLE_LOCAL_MODE = CommandsHelper.decode("2D2D64697361626C654C6F63616C4D6F6465"); //$NON-NLS-1$

    @TempDir
    static File workspace;

    /**
     * Runs the launcher with these arguments and returns what the program printed.
     */
    private static String run(String input, String... commands) throws Exception {
        // The fixed head selects the command line application and points the workspace at the
        // class-wide temporary folder, where scriptFile's status.log is read back.
        List<String> args = new ArrayList<String>(Arrays.asList("-application", "org.talend.commandline.CommandLine", //$NON-NLS-1$ //$NON-NLS-2$
                "-data", workspace.getPath())); //$NON-NLS-1$
        args.addAll(Arrays.asList(commands));
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The print stream autoflushes in UTF-8, so the captured bytes decode below with the same
        // charset.
        System.setOut(new PrintStream(bytes, true, "UTF-8")); //$NON-NLS-1$
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(IApplication.EXIT_OK, Launcher.launch(args.toArray(new String[args.size()])));
        } finally {
            // Restored in finally so that a failed launch leaves no later test writing into this
            // buffer.
            System.setOut(out);
            System.setIn(in);
        }
        return bytes.toString("UTF-8"); //$NON-NLS-1$
    }

    /**
     * Captured when the class loads, before any launch, so the property can be put back as it was.
     */
    private static final String WORKSPACE_AREA = System.getProperty("osgi.instance.area"); //$NON-NLS-1$

    @AfterAll
    static void resetLaunchLine() throws Exception {
        // One more launch without extra switches; then the instance-area property is restored, or
        // cleared if it was unset before the tests.
        run("", "showVersion"); //$NON-NLS-1$ //$NON-NLS-2$
        if (WORKSPACE_AREA == null) {
            System.clearProperty("osgi.instance.area"); //$NON-NLS-1$
        } else {
            System.setProperty("osgi.instance.area", WORKSPACE_AREA); //$NON-NLS-1$
        }
    }

    @Test
    public void help() throws Exception {
        String all = run("", "help"); //$NON-NLS-1$ //$NON-NLS-2$
        // Full help must show the usage header, an option with its long form, and a command with
        // its alias in parentheses.
        assertTrue(all.contains("Usage:") && all.contains("-p (--port) port") && all.contains("stopGroup (executeGroup)"), all); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        String named = run("", "help initLocal logonProject"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(named.contains("-pn (--project-name) technicalLabel"), named); //$NON-NLS-1$
        // Naming commands limits help to them, so an unnamed one such as startServer is absent.
        assertFalse(named.contains("startServer"), named); //$NON-NLS-1$

        String unknown = run("", "help initLocal noSuchCommand"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(unknown.contains("the argument of help for special command is not valid"), unknown); //$NON-NLS-1$
        assertFalse(unknown.contains("Usage:"), unknown); //$NON-NLS-1$
    }

    @Test
    public void mistypedCommandShowsHelpWithTheError() throws Exception {
        // A semicolon separates commands within one launch argument. The misspelt second command
        // makes the parser report it and print usage.
        String output = run("", "initLocal;lisJob"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.contains("Unexpected lisJob while processing"), output); //$NON-NLS-1$
        assertTrue(output.contains("Usage:"), output); //$NON-NLS-1$
        // a line that does not parse runs none of its commands
        assertFalse(output.contains("COMPLETED"), output); //$NON-NLS-1$
    }

    @Test
    public void filterHelpAndVersion() throws Exception {
        String output = run("", "filterHelp;showVersion"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.contains("(filter1)and(filter2)[...]"), output); //$NON-NLS-1$
        for (String key : FilterRegistry.getInstance().getSimpleFilterPatterns()) {
            assertTrue(output.contains("| " + key), key); //$NON-NLS-1$
        }
        // The version must follow a line ending in the table's closing "+", as digits separated by
        // dots.
        assertTrue(output.trim().matches("(?s).*\\+\\R\\d+(\\.\\d+)+.*"), output); //$NON-NLS-1$
    }

    @Test
    public void debugModeListenerTimesEachCommand() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        // This property turns on the debug listener, which logs each command's start and elapsed
        // time to the root appender added above.
        System.setProperty("commandline.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            run("", "initLocal"); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            System.clearProperty("commandline.debug"); //$NON-NLS-1$
            Logger.getRootLogger().removeAppender(appender);
        }
        assertTrue(log.toString().contains("$$$ Start to execute command:> initLocal") //$NON-NLS-1$
                && log.toString().contains("$$$ Spent about"), log.toString()); //$NON-NLS-1$
    }

    @Test
    public void shellRunsLinesUntilQuit() throws Exception {
        // initLocal completes and the unknown project fails. quit ends the shell, so the
        // showVersion after it never runs and no dotted version appears.
        String output = run("initLocal\nlogonProject -pn NO_SUCH_PROJECT\nquit\nshowVersion\n", "shell"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.startsWith("talend> "), output); //$NON-NLS-1$
        assertTrue(output.contains("COMPLETED") && output.contains("FAILED"), output); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(output.matches("(?s).*\\d+\\.\\d+\\.\\d+.*"), output); //$NON-NLS-1$

        output = run("showVersion\n", "shell"); //$NON-NLS-1$ //$NON-NLS-2$
        // When the input ends after showVersion, the output is a prompt, the version, then one
        // more prompt before end of input stops the shell.
        assertTrue(output.matches("(?s)talend> \\d+(\\.\\d+)+\\R*talend> "), output); //$NON-NLS-1$
    }

    @Test
    public void scriptFileWritesStatusLog() throws Exception {
        File script = new File(workspace, "script.txt"); //$NON-NLS-1$
        // The blank middle line must leave no entry: status.log must hold exactly two numbered
        // lines, one per command, each with its status.
        Files.write(script.toPath(), "initLocal\n\nlogonProject -pn NO_SUCH_PROJECT\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        String output = run("", "scriptFile", script.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.contains("not found"), output); //$NON-NLS-1$
        String log = new String(Files.readAllBytes(new File(workspace, "status.log").toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
        assertTrue(log.matches("(?s).*\\d+:COMPLETED initLocal\\R\\d+:FAILED logonProject -pn NO_SUCH_PROJECT\\s*"), log); //$NON-NLS-1$
    }

    @Test
    public void disableLocalModeRefusesInitLocal() throws Exception {
        // With the switch on the launch line, initLocal is refused and nothing on that line
        // completes. The plain launch after it shows that the refusal lasts only for that launch.
        String output = run("", DISABLE_LOCAL_MODE, "initLocal;showVersion"); //$NON-NLS-1$
        assertTrue(output.contains("can't do initLocal"), output); //$NON-NLS-1$
        assertFalse(output.contains("COMPLETED"), output); //$NON-NLS-1$
        assertTrue(run("", "initLocal").contains("COMPLETED")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
