package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.client.command.extension.BuildJobServerCommand;
import org.talend.commandline.mode.Mode;

import host.Launcher;

/**
 * Queued copies of registry commands.
 */
public class CommandStatusTest {

    @Test
    public void queuedRegistryCommandsKeepTheirOwnValues() throws Exception {
        Launcher.startPlatform();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CommandLineHandler(Mode.SERVER, out).init().execute("buildJob first -dd /tmp/a -il false;buildJob second -dd \"/tmp/b c\"");
        CommandLineApplicationState state = CommandLineApplication.getState();
        Matcher added = Pattern.compile("ADDED_COMMAND (\\d+)").matcher(out.toString());
        assertTrue(added.find(), out.toString());
        BuildJobServerCommand first = (BuildJobServerCommand) state.getCommand(Integer.parseInt(added.group(1)));
        assertTrue(added.find(), out.toString());
        BuildJobServerCommand second = (BuildJobServerCommand) state.getCommand(Integer.parseInt(added.group(1)));
        while (state.popCommand() != null) {
            // not run here
        }
        assertEquals("first", first.getJobName());
        assertFalse(first.isIncludeLibs());
        assertEquals("/tmp/b c", second.getDestDir());
        assertTrue(second.isIncludeLibs());
        assertTrue(second.toString().startsWith("buildJob second -dd \"/tmp/b c\" -jt PROCESS"), second.toString());
    }
}
