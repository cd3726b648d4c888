/*
 * Starts the platform, runs a command line server on a free local port in a background thread, and
 * waits until it accepts connections. It then runs a two-command CommandlineProcess against that
 * server and polls the process's output and error streams until it exits. The test checks for exit
 * value 0, that the first command completed on the output stream and the second failed on the
 * error stream, and that only the completed command reached afterCommandExecuted. The finally
 * block sets the shared application state to FORCE_STOP, waits for the server thread, and restores
 * RUN so later tests in the same JVM see the normal level.
 */
package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.CommandLineApplicationState.Level;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.mode.Mode;
import org.talend.core.model.process.IServerConfiguration;

import host.Launcher;

/**
 * The host's part of a CommandlineProcess, run against the command line server of 001 on a free local port: the
 * progress comes on the output stream, a failing command on the error stream.
 */
public class CommandlineProcessTest {

    /**
     * JUnit gives each run a fresh directory, used below as the OSGi instance area, so no
     * workspace state carries over between runs.
     */
    @TempDir
    File workspace;

    /**
     * What the host does: supplies the command group and hears of each command that completed.
     */
    private static class LogonProcess extends CommandlineProcess {

        /**
         * Filled by afterCommandExecuted and read only after the process has exited.
         */
        final List<JavaServerCommand> executed = new ArrayList<JavaServerCommand>();

        LogonProcess(IServerConfiguration server) throws Exception {
            super(server, "job", "0.1", "Default", null, -1, -1, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        @Override
        protected List<JavaServerCommand> prepareGroupCommandList() {
            // The second command names a project absent from the new workspace, so it is expected
            // to fail; the assertions rely on that failure reaching the error stream and never
            // this list.
            return Arrays.asList(new InitLocalCommand(), new LogonProjectCommand("NO_SUCH_PROJECT", null, null, false, null, //$NON-NLS-1$
                    false));
        }

        @Override
        protected void afterCommandExecuted(JavaServerCommand currentCommand, CommandStatus status) {
            executed.add(currentCommand);
        }
    }

    /**
     * Sizes the buffer from available(), so the read returns without waiting; when nothing is
     * pending the buffer is empty and nothing is written.
     */
    private static void drain(InputStream in, ByteArrayOutputStream into) throws IOException {
        byte[] bytes = new byte[in.available()];
        into.write(bytes, 0, in.read(bytes, 0, bytes.length));
    }

    @Test
    public void commandGroupRunsOnTheServer() throws Exception {
        System.setProperty("osgi.instance.area", workspace.getPath()); //$NON-NLS-1$
        Launcher.startPlatform();
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String start = "startServer -p " + port; //$NON-NLS-1$
        Thread server = new Thread(() -> {
            try {
                // execute blocks while the server runs, hence the separate thread; the server's
                // own output is discarded.
                new CommandLineHandler(Mode.NORMAL, new ByteArrayOutputStream()).init().execute(start);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        // Retries every 100 ms and rethrows the connection error after 101 failed attempts,
        // roughly ten seconds.
        for (int i = 0;; i++) { // until the server listens
            try (Socket socket = new Socket("localhost", port)) { //$NON-NLS-1$
                break;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        IServerConfiguration configuration = new IServerConfiguration() {

            @Override
            public String getName() {
                return "local"; //$NON-NLS-1$
            }

            @Override
            public String getHost() {
                return "localhost"; //$NON-NLS-1$
            }

            @Override
            public int getPort() {
                return port;
            }
        };
        LogonProcess process = new LogonProcess(configuration);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try {
            process.start();
            Integer exit = null;
            // Up to 60 polls 200 ms apart, about twelve seconds; exitValue throws
            // IllegalThreadStateException while the process runs, so a process still running
            // leaves exit null and the assertion below fails.
            for (int i = 0; exit == null && i < 60; i++) {
                drain(process.getInputStream(), out);
                drain(process.getErrorStream(), err);
                try {
                    exit = process.exitValue();
                } catch (IllegalThreadStateException e) {
                    Thread.sleep(200);
                }
            }
            // Picks up output written between the last poll and the exit.
            drain(process.getInputStream(), out);
            drain(process.getErrorStream(), err);

            assertEquals(Integer.valueOf(0), exit);
            assertTrue(out.toString().contains("connect to commandline server:  local (localhost:" + port + ")"), out.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(out.toString().contains("initLocal\n*** COMPLETED"), out.toString()); //$NON-NLS-1$
            assertFalse(out.toString().contains("FAILED"), out.toString()); //$NON-NLS-1$
            assertTrue(err.toString().contains("FAILED") && err.toString().contains("NO_SUCH_PROJECT"), err.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            assertEquals(1, process.executed.size());
            assertTrue(process.executed.get(0) instanceof InitLocalCommand);
        } finally {
            // join is bounded to ten seconds so a server that does not stop cannot hang the test.
            CommandLineApplication.getState().setLevel(Level.FORCE_STOP);
            server.join(10000);
            CommandLineApplication.getState().setLevel(Level.RUN);
        }
    }
}
