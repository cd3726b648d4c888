/*
 * Runs a socket command server. start binds the port, leaves accepting to a daemon thread and, on
 * the calling thread, drains the shared command queue while the application level stays RUN. Each
 * accepted socket gets its own daemon thread, which reads it one line at a time. The connections
 * list is shared between those threads and the shutdown in start. Stopping comes only from a level
 * change made elsewhere; start then closes the listening socket, waits for the acceptor and closes
 * the connections still open.
 */
package org.talend.commandline.mode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.CommandLineApplicationState;
import org.talend.commandline.ExitException;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.command.CommandConsumer;
import org.talend.commandline.util.LogHelper;

/**
 * Command line server: each connection gets a handler in SERVER mode that queues the commands; the calling thread
 * consumes the queue until stopServer. NORMAL_STOP lets the queued commands finish, FORCE_STOP drops them.
 */
class ServerCommandLine implements CommandLineFactory.ICommandLine {

    /**
     * Milliseconds used both as the accept timeout and as the pause between queue drains, so a
     * level change is noticed within about this long.
     */
    private static final int POLL_INTERVAL = 200;

    private final int port;

    /**
     * Copy-on-write because connection threads remove themselves while the shutdown loop iterates
     * the list.
     */
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();

    ServerCommandLine(int port) {
        this.port = port;
    }

    @Override
    public void start() throws Exception {
        final ServerSocket serverSocket = new ServerSocket(port);
        // Without a timeout, accept would block and the acceptor would never recheck the level.
        serverSocket.setSoTimeout(POLL_INTERVAL);
        LogHelper.info("Command line server started on port " + serverSocket.getLocalPort()); //$NON-NLS-1$
        Thread acceptor = new Thread(new Runnable() {

            @Override
            public void run() {
                accept(serverSocket);
            }
        }, "commandline-server-" + port); //$NON-NLS-1$
        acceptor.setDaemon(true);
        acceptor.start();
        try {
            CommandConsumer consumer = new CommandConsumer();
            while (isRunning()) {
                consumer.execute();
                Thread.sleep(POLL_INTERVAL);
            }
            // After NORMAL_STOP, one last drain runs what was queued since the final poll;
            // FORCE_STOP skips it.
            if (CommandLineApplication.getState().getLevel() == CommandLineApplicationState.Level.NORMAL_STOP) {
                consumer.execute();
            }
        } finally {
            // Closing first makes a pending accept throw, so the join below returns.
            serverSocket.close();
            acceptor.join();
            for (Socket socket : connections) {
                socket.close();
            }
            LogHelper.info("Command line server on port " + port + " stopped"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static boolean isRunning() {
        return CommandLineApplication.getState().getLevel() == CommandLineApplicationState.Level.RUN;
    }

    private void accept(ServerSocket serverSocket) {
        while (isRunning()) {
            try {
                final Socket socket = serverSocket.accept();
                connections.add(socket);
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "commandline-connection-" + socket.getPort()); //$NON-NLS-1$
                thread.setDaemon(true);
                thread.start();
            } catch (SocketTimeoutException e) {
                // look at the level again
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    LogHelper.error(e);
                }
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            // The buffer keeps the single-byte reads of LineInputStream cheap, and LineInputStream
            // keeps the handler from taking more than the current line.
            InputStream in = new LineInputStream(new BufferedInputStream(socket.getInputStream()));
            CommandLineHandler handler = new CommandLineHandler(Mode.SERVER, socket.getOutputStream()).init();
            // A connection ends on ExitException or an error, or once the level has left RUN when
            // the current execute returns.
            while (isRunning()) {
                handler.execute(in);
            }
        } catch (ExitException e) {
            // quit or end of the connection
        } catch (Exception e) {
            LogHelper.error(e);
        } finally {
            connections.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
