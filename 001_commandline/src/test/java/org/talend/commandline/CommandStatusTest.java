/*
 * Checks how the shared CommandLineApplicationState holds commands that a SERVER-mode
 * CommandLineHandler queues, with the handler's output written to an in-memory stream. Running a
 * line of semicolon-separated commands in server mode prints "ADDED_COMMAND <id>" for each queued
 * command. The tests read those ids back from the output, fetch the commands from the state and
 * take them off the queue with popCommand. Both tests start the platform and use the same static
 * state, and each ends with the queue empty.
 */
package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.extension.BuildJobServerCommand;
import org.talend.commandline.mode.Mode;

import host.Launcher;

/**
 * Queued copies of registry commands, and the listing of the queue while one of them runs.
 */
public class CommandStatusTest {

    @Test
    public void queuedRegistryCommandsKeepTheirOwnValues() throws Exception {
        Launcher.startPlatform();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The second command gives a quoted destination containing a space and no -il. This shows
        // that quoting survives parsing and that the first command's -il false does not carry over
        // to the second.
        new CommandLineHandler(Mode.SERVER, out).init().execute("buildJob first -dd a -il false;buildJob second -dd \"b c\"");
        CommandLineApplicationState state = CommandLineApplication.getState();
        Matcher added = Pattern.compile("ADDED_COMMAND (\\d+)").matcher(out.toString());
        assertTrue(added.find(), out.toString());
        BuildJobServerCommand first = (BuildJobServerCommand) state.getCommand(Integer.parseInt(added.group(1)));
        assertTrue(added.find(), out.toString());
        BuildJobServerCommand second = (BuildJobServerCommand) state.getCommand(Integer.parseInt(added.group(1)));
        // Draining only empties the queue. The command objects fetched above stay in hand, so the
        // checks below see each command's own option values.
        while (state.popCommand() != null) {
            // not run here
        }
        assertEquals("first", first.getJobName());
        assertFalse(first.isIncludeLibs());
        assertEquals("b c", second.getDestDir());
        assertTrue(second.isIncludeLibs());
        // The text form quotes the directory again and adds the job type option, here PROCESS,
        // after the options that were given.
        assertTrue(second.toString().startsWith("buildJob second -dd \"b c\" -jt PROCESS"), second.toString());
    }

    @Test
    public void listingRunningAndQueuedCommandsLeavesTheQueueAlone() throws Exception {
        Launcher.startPlatform();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CommandLineHandler handler = new CommandLineHandler(Mode.SERVER, out).init();
        handler.execute("buildJob first -dd a;buildJob second -dd a"); //$NON-NLS-1$
        CommandLineApplicationState state = CommandLineApplication.getState();
        // the consumer has taken the first command and runs it
        JavaServerCommand running = state.popCommand();
        state.getCommandStatus(running).setLevel(CommandStatusLevel.RUNNING);
        // The -q and -r options ask for queued and running commands. The expected output lists the
        // popped first command as RUNNING before the still-queued second one as WAITING.
        handler.execute("listCommand -q -r"); //$NON-NLS-1$
        assertTrue(out.toString().matches("(?s).*:RUNNING buildJob first.*:WAITING buildJob second.*"), out.toString()); //$NON-NLS-1$
        // Listing must not consume anything: the second command is still at the head of the queue,
        // and after it the queue is empty.
        assertTrue(state.popCommand().toString().startsWith("buildJob second")); //$NON-NLS-1$
        assertNull(state.popCommand());
    }
}
