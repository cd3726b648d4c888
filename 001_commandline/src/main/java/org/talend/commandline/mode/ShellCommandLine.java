/*
 * Runs the interactive shell. One handler in SHELL mode executes what the input yields, one line
 * per read, until quit raises ExitException, the level leaves RUN or shell input is disabled.
 */
package org.talend.commandline.mode;

import java.io.InputStream;
import java.io.OutputStream;

import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.CommandLineApplicationState;
import org.talend.commandline.ExitException;
import org.talend.commandline.cli.CommandLineHandler;

/**
 * Interactive shell: prompt, one command line per read, until quit, the end of the input or a stop.
 */
class ShellCommandLine implements CommandLineFactory.ICommandLine {

    private final InputStream in;

    private final OutputStream out;

    ShellCommandLine(InputStream in, OutputStream out) {
        // Each read then returns at most one line, so the handler's reader never holds bytes of a
        // later command.
        this.in = new LineInputStream(in);
        this.out = out;
    }

    @Override
    public void start() throws Exception {
        CommandLineApplicationState state = CommandLineApplication.getState();
        CommandLineHandler handler = new CommandLineHandler(Mode.SHELL, out).init();
        while (state.getLevel() == CommandLineApplicationState.Level.RUN && !state.isDisableShellInput()) {
            try {
                handler.execute(in);
            } catch (ExitException e) {
                break;
            }
        }
        out.flush();
    }
}
