package org.talend.commandline.mode;

/**
 * Creates the interactive shell and the command line server.
 */
public final class CommandLineFactory {

    private CommandLineFactory() {
    }

    /**
     * A way of reading commands that runs until its end (quit, end of input, server stop).
     */
    public interface ICommandLine {

        void start() throws Exception;
    }

    public static ICommandLine createShellCommandLine() {
        return new ShellCommandLine(System.in, System.out);
    }

    public static ICommandLine createServerCommandLine(int port) {
        return new ServerCommandLine(port);
    }
}
