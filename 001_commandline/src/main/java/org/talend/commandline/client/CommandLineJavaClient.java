package org.talend.commandline.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.talend.commandline.client.command.CommandLineNames;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.util.ResponseInterpreter;

/**
 * Client of a command-line server (startServer): switches the connection to the Java protocol,
 * queues commands sent as their command lines, and polls their status.
 */
public class CommandLineJavaClient {

    private static final long POLL_INTERVAL = 500L;

    private final String host;

    private final int port;

    private Socket socket;

    private InputStream in;

    private OutputStream out;

    public CommandLineJavaClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens the connection and switches the server to the Java protocol.
     */
    public void connect() throws IOException {
        socket = new Socket(host, port);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        try {
            request(CommandLineNames.JAVA_PROTOCOL);
        } catch (IOException | RuntimeException e) {
            disconnect();
            throw e;
        }
    }

    public void disconnect() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Queues the command (a group with all its members) and returns the id the server gave it, -1
     * when the server queued nothing (an empty group). For a group, the members have the ids just
     * before the group's.
     */
    public int addCommand(JavaServerCommand command) throws IOException {
        Integer id = request(command.writeToString(false)).getAddedCommandId();
        return id == null ? -1 : id;
    }

    /**
     * Polls the command's status until it is COMPLETED or FAILED.
     */
    public CommandStatus getCommandStatusAndWait(int id) throws IOException, InterruptedException {
        while (true) {
            CommandStatus status = request(CommandLineNames.GET_COMMAND_STATUS + " " + id).getCommandStatus(); //$NON-NLS-1$
            if (status == null) {
                throw new IllegalStateException("The server sent no status for command " + id); //$NON-NLS-1$
            }
            if (status.getLevel() == CommandStatusLevel.COMPLETED || status.getLevel() == CommandStatusLevel.FAILED) {
                return status;
            }
            Thread.sleep(POLL_INTERVAL);
        }
    }

    /**
     * Sends one line and reads the response; a refused request throws.
     */
    private ResponseInterpreter request(String line) throws IOException {
        if (socket == null) {
            throw new IOException("Not connected to " + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
        }
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
        out.flush();
        ResponseInterpreter response = new ResponseInterpreter();
        response.parse(in);
        Exception exception = response.getException();
        if (exception instanceof IOException) {
            throw (IOException) exception;
        }
        if (exception != null) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
        return response;
    }
}
