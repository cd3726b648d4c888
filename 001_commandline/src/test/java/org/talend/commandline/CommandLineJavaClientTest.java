/*
 * Runs the command line server in-process on its own thread and talks to it with the Java client
 * over a local socket. The test starts the platform, picks a free port, starts the server,
 * connects with retries, queues a three-command group and waits for each status. At the end it
 * sets NORMAL_STOP so the server's start returns, then puts the level back to RUN for later tests
 * in the same JVM.
 */
package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.talend.commandline.client.CommandLineJavaClient;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.command.ImportItemsCommand;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.filter.ItemFilterParser;
import org.talend.commandline.mode.CommandLineFactory;

import host.Launcher;

/**
 * The Java client against the command line server on a free local port: a group is queued, each
 * member's status is polled, a failure fails the rest of the group, a bad request throws, an empty group is not
 * queued.
 */
public class CommandLineJavaClientTest {

    @Test
    public void groupRunsOnTheServer() throws Exception {
        // The platform needs an instance area; a fresh temporary folder is used only when none is
        // set.
        if (System.getProperty("osgi.instance.area") == null) {
            System.setProperty("osgi.instance.area", Files.createTempDirectory("ws").toString());
        }
        Launcher.startPlatform();
        int port;
        // Binding port 0 lets the system pick a free port, which is released again so the server
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final int serverPort = port;
        // start blocks until the level leaves RUN, so the server needs its own thread.
        Thread server = new Thread(() -> {
            try {
                CommandLineFactory.createServerCommandLine(serverPort).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        CommandLineJavaClient client = new CommandLineJavaClient("localhost", port);
        try {
            connect(client);
            JavaServerCommand logon = new LogonProjectCommand("NO_SUCH_PROJECT", "user@vendor.example", "pass word;x",
                    false, null, false);
            JavaServerCommand importItems = new ImportItemsCommand("/no such dir", new ItemFilterParser()
                    .parse("(label%a b*)and(!type=process)"), true, false, true, false);
            // addCommand returns the group's id, and the members hold the three ids just before
            // it. For group id 10, the members are 7, 8 and 9 in list order.
            int groupId = client.addCommand(new CommandGroupCommand(Arrays.asList(new InitLocalCommand(), logon,
                    importItems)));

            // initLocal completes, logonProject fails on the unknown project, and the import after
            // it fails as the rest of the group.
            assertEquals(CommandStatusLevel.COMPLETED, client.getCommandStatusAndWait(groupId - 3).getLevel());
            CommandStatus failed = client.getCommandStatusAndWait(groupId - 2);
            assertEquals(CommandStatusLevel.FAILED, failed.getLevel(), failed.toString());
            CommandStatus group = client.getCommandStatusAndWait(groupId);
            assertEquals(CommandStatusLevel.FAILED, client.getCommandStatusAndWait(groupId - 1).getLevel());
            assertEquals(CommandStatusLevel.FAILED, group.getLevel());
            // the server rebuilt the command from its command line as it was
            assertTrue(group.toString().contains("Cause by command " + (groupId - 2) + " => " + logon), group.toString());

            // The client throws IllegalStateException for a logon request with no project name.
            assertThrows(IllegalStateException.class, () -> client.addCommand(new LogonProjectCommand(null, null, null,
                    false, null, false)));
            // an empty group is not queued: no id, and no error (CommandlineProcess then completes)
            assertEquals(-1, client.addCommand(new CommandGroupCommand(new ArrayList<JavaServerCommand>())));
        } finally {
            client.disconnect();
            CommandLineApplication.getState().setLevel(CommandLineApplicationState.Level.NORMAL_STOP);
            // A bounded wait, so a server that does not stop cannot hang the run.
            server.join(10000);
            CommandLineApplication.getState().setLevel(CommandLineApplicationState.Level.RUN);
        }
    }

    private static void connect(CommandLineJavaClient client) throws Exception {
        // The server thread may not have bound its socket yet, so connecting is retried up to 51
        // times, 100 ms apart, and the last IOException is rethrown.
        for (int i = 0;; i++) {
            try {
                client.connect();
                return;
            } catch (IOException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
