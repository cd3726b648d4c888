package org.talend.commandline;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.mode.CommandLineFactory;
import org.talend.commandline.mode.Mode;
import org.talend.commandline.util.CommandArgUtil;
import org.talend.commandline.util.CommandsHelper;

/**
 * The application the host starts: the commands given on the launch line run in NORMAL mode (each queued command
 * executed at once and its status printed); without commands an interactive shell starts.
 */
public class CommandLineApplication implements IApplication {

    private static final CommandLineApplicationState STATE = new CommandLineApplicationState();

    /**
     * Set when an update was installed: the application then asks the host for a restart.
     */
    public static boolean finishUpdate = false;

    public static CommandLineApplicationState getState() {
        return STATE;
    }

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        if (args == null) {
            args = new String[0];
        }
        // the launcher's own arguments are not commands; the rest is one command line (";" separates commands)
        args = CommandArgUtil.removeCommandArgWithValue(args, CommandsHelper.ARG_APPLICATION);
        args = CommandArgUtil.removeCommandArgWithValue(args, "-data"); //$NON-NLS-1$
        args = CommandArgUtil.removeCommandArg(args, "-nosplash"); //$NON-NLS-1$
        args = CommandArgUtil.removeCommandArg(args, "-consoleLog"); //$NON-NLS-1$
        args = CommandArgUtil.removeCommandArg(args, CommandsHelper.decode("2D2D64697361626C654C6F63616C4D6F6465")); //$NON-NLS-1$

        try {
            if (args.length == 0) {
                CommandLineFactory.createShellCommandLine().start();
            } else {
                new CommandLineHandler(Mode.NORMAL, System.out).init().execute(String.join(" ", args)); //$NON-NLS-1$
            }
        } catch (ExitException e) {
            // quit
        }
        System.out.flush();
        return finishUpdate ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
    }

    @Override
    public void stop() {
        STATE.setLevel(CommandLineApplicationState.Level.NORMAL_STOP);
    }
}
