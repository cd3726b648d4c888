package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.mode.Mode;

import host.Launcher;

/**
 * The job-server jobs reach ExecutionServerHelper through the class_implementation registration and stop at its
 * check: execution servers are known to the administration server of a remote project only.
 */
public class ExecutionServerJobsTest {

    @TempDir
    File workspace;

    @Test
    public void serverJobsGoThroughTheHelper() throws Exception {
        System.setProperty("osgi.instance.area", workspace.getPath()); //$NON-NLS-1$
        Launcher.startPlatform();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CommandLineHandler(Mode.NORMAL, out).init().execute("initLocal;createProject -pn demo -pd d -pl java -pa me@example.org;" //$NON-NLS-1$
                + "logonProject -pn DEMO;listExecutionServer;executeJobOnServer job1 -es srv -un u -pd p;deployJobToServer job1 -es srv;" //$NON-NLS-1$
                + "listCommand -a"); //$NON-NLS-1$
        String output = out.toString("UTF-8"); //$NON-NLS-1$
        assertEquals(3, output.split("only supported on remote projects", -1).length - 1, output); //$NON-NLS-1$
        // the listing hides the password given, and shows none where none was given
        assertTrue(output.contains("executeJobOnServer job1 -es srv -un u -pd ***") //$NON-NLS-1$
                && output.matches("(?s).*deployJobToServer job1 -es srv\\R.*"), output); //$NON-NLS-1$
    }
}
