/*
 * Runs the command line server on a free port in a background thread and talks to it over a socket
 * as a line client would. Before each test, the platform starts with a fresh workspace and the
 * shared state at level RUN. After each test, a server that is still running is stopped with
 * FORCE_STOP, the level goes back to RUN and the previous osgi.instance.area is restored. The
 * helpers send lines, read answers up to the "talend> " prompt, parse ADDED_COMMAND ids and poll
 * command status until it settles. One test switches to the Java protocol and reads the replies
 * with ResponseInterpreter.
 */
package org.talend.commandline.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.CommandLineApplicationState.Level;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.util.FileTransferHandler;
import org.talend.commandline.client.util.ResponseInterpreter;

import host.Launcher;

/**
 * The command line server started with startServer on a free local port, used over sockets as telnet users and the
 * Java client do.
 */
public class ServerCommandLineTest {

    @TempDir
    File dir;

    private int port;

    private Thread server;

    private String workspaceArea;

    @BeforeEach
    void startServer() throws Exception {
        // The property is saved so that the after-each step can put it back for tests that run
        // later in this JVM.
        workspaceArea = System.getProperty("osgi.instance.area"); //$NON-NLS-1$
        System.setProperty("osgi.instance.area", dir.getPath()); //$NON-NLS-1$
        Launcher.startPlatform();
        // The server is started under level RUN; the after-each step ends a still-running server
        // by setting FORCE_STOP.
        CommandLineApplication.getState().setLevel(Level.RUN);
        // Binding port 0 makes the system pick a free port, which is released at once and then
        // handed to startServer.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // startServer returns only once the server stops, so it runs on its own thread, and the
        // tests use isAlive and join to see it end.
        server = new Thread(() -> {
            try {
                new CommandLineHandler(Mode.NORMAL, new ByteArrayOutputStream()).init().execute("startServer -p " + port); //$NON-NLS-1$
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception {
        // Only a server that is still running is forced to stop, and join waits at most ten
        // seconds for it.
        if (server.isAlive()) {
            CommandLineApplication.getState().setLevel(Level.FORCE_STOP);
            server.join(10000);
        }
        CommandLineApplication.getState().setLevel(Level.RUN);
        if (workspaceArea == null) {
            System.clearProperty("osgi.instance.area"); //$NON-NLS-1$
        } else {
            System.setProperty("osgi.instance.area", workspaceArea); //$NON-NLS-1$
        }
    }

    private Socket connect() throws Exception {
        // The server thread may not be listening yet. Connecting is retried every 100 ms for 101
        // attempts in all, and the last failure is rethrown.
        for (int i = 0;; i++) {
            try {
                return new Socket("localhost", port); //$NON-NLS-1$
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static void send(Socket socket, String line) throws IOException {
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        socket.getOutputStream().flush();
    }

    /**
     * Reads up to and including the next prompt, i.e. the whole answer to one line.
     */
    private static String answer(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Bytes are read one at a time, and everything read so far is decoded, until the text ends
        // with the prompt or the stream closes. The 8-character prompt is then cut off. The first
        // answer after connecting is empty because the server sends only a prompt.
        while (!bytes.toString("UTF-8").endsWith("talend> ")) { //$NON-NLS-1$ //$NON-NLS-2$
            int b = in.read();
            if (b < 0) {
                break;
            }
            bytes.write(b);
        }
        String text = bytes.toString("UTF-8"); //$NON-NLS-1$
        return text.endsWith("talend> ") ? text.substring(0, text.length() - 8) : text; //$NON-NLS-1$
    }

    private static String ask(Socket socket, String line) throws IOException {
        send(socket, line);
        return answer(socket);
    }

    private static int added(String answer) {
        assertTrue(answer.startsWith("ADDED_COMMAND "), answer); //$NON-NLS-1$
        // For example, the answer "ADDED_COMMAND 7\n" gives 7.
        return Integer.parseInt(answer.trim().substring("ADDED_COMMAND ".length())); //$NON-NLS-1$
    }

    private static String statusWhenDone(Socket socket, String request) throws Exception {
        for (int i = 0;; i++) {
            String status = ask(socket, request);
            // Status is polled up to 101 times, 100 ms apart. The last status is returned even if
            // it never reached COMPLETED or FAILED, so the caller's assertion shows it.
            if (status.contains("COMPLETED") || status.contains("FAILED") || i == 100) { //$NON-NLS-1$ //$NON-NLS-2$
                return status;
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void commandsQueuedOverASocket() throws Exception {
        try (Socket socket = connect()) {
            assertEquals("", answer(socket)); //$NON-NLS-1$
            int init = added(ask(socket, "initLocal")); //$NON-NLS-1$
            assertTrue(statusWhenDone(socket, "getCommandStatus " + init).contains("COMPLETED")); //$NON-NLS-1$ //$NON-NLS-2$

            // a group is queued only by stopGroup; a cancelled one never
            assertEquals("", ask(socket, "startGroup -o test;initLocal;logonProject -pn NO_SUCH_PROJECT")); //$NON-NLS-1$ //$NON-NLS-2$
            // Lines inside the group got empty answers. stopGroup queues the whole group as one
            // command and answers with its id.
            int group = added(ask(socket, "stopGroup")); //$NON-NLS-1$
            assertEquals("", ask(socket, "startGroup;initLocal;cancelGroup")); //$NON-NLS-1$ //$NON-NLS-2$
            // Children are numbered from 0, so -ci 1 is the logonProject. For this two-child
            // group, -ci 2 is refused with "the max is 1".
            String member = statusWhenDone(socket, "getCommandStatus " + group + " -ci 1"); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(member.contains("FAILED") && member.contains("NO_SUCH_PROJECT"), member); //$NON-NLS-1$ //$NON-NLS-2$
            assertTrue(ask(socket, "getCommandStatus " + group + " -ci 2").contains("the max is 1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            String list = ask(socket, "listCommand -a"); //$NON-NLS-1$
            assertTrue(list.contains(init + ":COMPLETED initLocal"), list); //$NON-NLS-1$
            // The listing shows each child as "childId child of groupId", and the failed
            // logonProject's id is one below the group's.
            assertTrue(list.contains((group - 1) + " child of " + group + ":FAILED logonProject -pn NO_SUCH_PROJECT"), list); //$NON-NLS-1$ //$NON-NLS-2$
            // The group is listed last under its full text with executeGroup appended. It is
            // FAILED because one of its children failed.
            assertTrue(list.trim().endsWith(group + ":FAILED startGroup -o test;initLocal;logonProject -pn NO_SUCH_PROJECT;executeGroup"), //$NON-NLS-1$
                    list);

            // stopping lets a command queued just before finish
            send(socket, "initLocal;stopServer"); //$NON-NLS-1$
            // The answer carries the id of the initLocal that was queued just before stopServer.
            int last = added(answer(socket));
            server.join(10000);
            assertFalse(server.isAlive());
            // A normal stop ran the queued command to COMPLETED before the server thread ended.
            assertEquals(CommandStatusLevel.COMPLETED, CommandLineApplication.getState().getCommandStatus(last).getLevel());
        }
    }

    @Test
    public void forceStopDropsTheQueue() throws Exception {
        try (Socket socket = connect()) {
            answer(socket);
            send(socket, "initLocal;stopServer -f"); //$NON-NLS-1$
            int dropped = added(answer(socket));
            server.join(10000);
            assertFalse(server.isAlive());
            // With -f the server ends without running the queued command, so the command stays
            // WAITING.
            assertEquals(CommandStatusLevel.WAITING, CommandLineApplication.getState().getCommandStatus(dropped).getLevel());
        }
    }

    @Test
    public void fileUploadAndDownload() throws Exception {
        File source = new File(dir, "source.bin"); //$NON-NLS-1$
        Files.write(source.toPath(), "first line\nsecond line\n\u00e9".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        File uploaded = new File(dir, "up/uploaded.bin"); //$NON-NLS-1$
        File downloaded = new File(dir, "downloaded.bin"); //$NON-NLS-1$
        try (Socket socket = connect()) {
            answer(socket);
            // After javaProtocol, the replies are parsed with ResponseInterpreter instead of being
            // read up to a prompt.
            send(socket, "javaProtocol"); //$NON-NLS-1$
            assertNull(parse(socket, null).getException());

            send(socket, "putFile " + uploaded.getPath()); //$NON-NLS-1$
            assertNull(parse(socket, null).getException());
            OutputStream out = socket.getOutputStream();
            // An upload is framed as a FILE_SIZE line, a FILE_CONTENT line, the raw bytes, and
            // then a FILE_MD5 line with the checksum. The server replies after it has checked the
            // upload.
            out.write(("FILE_SIZE " + source.length() + "\nFILE_CONTENT\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
            FileTransferHandler.sendFile(source.getPath(), out);
            out.write(("FILE_MD5 " + FileTransferHandler.getMD5(source.getPath()) + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
            assertNull(parse(socket, null).getException());
            assertEquals(FileTransferHandler.getMD5(source.getPath()), FileTransferHandler.getMD5(uploaded.getPath()));

            // a corrupted upload is refused and the next line is read as a command again
            send(socket, "putFile " + new File(dir, "bad.bin").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
            assertNull(parse(socket, null).getException());
            // Here the lines end in CRLF, and the MD5 does not match the 5 content bytes.
            out.write("FILE_SIZE 5\r\nFILE_CONTENT\r\nhelloFILE_MD5 0000\r\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            assertTrue(parse(socket, null).getException().getMessage().contains("MD5")); //$NON-NLS-1$

            // a missing file is refused and the connection stays in step for the next download
            send(socket, "getFile " + new File(dir, "missing.bin").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
            // The reply carries an exception naming the missing file, even though a download path
            // was given.
            assertTrue(parse(socket, downloaded.getPath()).getException().getMessage().contains("missing.bin")); //$NON-NLS-1$

            send(socket, "getFile " + uploaded.getPath()); //$NON-NLS-1$
            assertNull(parse(socket, downloaded.getPath()).getException());
            assertEquals(FileTransferHandler.getMD5(source.getPath()), FileTransferHandler.getMD5(downloaded.getPath()));
        }
    }

    private static ResponseInterpreter parse(Socket socket, String filePath) throws IOException {
        ResponseInterpreter interpreter = new ResponseInterpreter();
        // filePath is null for replies that carry no file, and it is the target path for a
        // download.
        interpreter.setFilePath(filePath);
        interpreter.parse(socket.getInputStream());
        return interpreter;
    }
}
