package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.command.CommandStatus.ExecutionCommandStatus;
import org.talend.commandline.client.command.CommandStatus.ProcessInfo;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogoffProjectCommand;
import org.talend.commandline.client.command.extension.AbstractServerCommand;
import org.talend.commandline.client.command.extension.BuildJobServerCommand;
import org.talend.commandline.client.util.Base64SerializationHelper;

/**
 * Command ids, group membership, queued copies of registry commands and the status sent to
 * clients.
 */
public class CommandStatusTest {

    @Test
    public void groupMembersGetTheIdsBeforeTheGroup() {
        CommandLineApplicationState state = new CommandLineApplicationState();
        state.pushCommand(new InitLocalCommand());
        JavaServerCommand first = new InitLocalCommand();
        JavaServerCommand second = new LogoffProjectCommand();
        CommandGroupCommand group = new CommandGroupCommand(Arrays.asList(first, second));
        int groupId = state.pushCommand(group);
        assertEquals(3, groupId);
        assertSame(first, state.getCommand(groupId - 2));
        assertSame(second, state.getCommand(groupId - 1));
        assertSame(group, second.getGroupCommand());
        assertEquals(CommandStatusLevel.NEW, state.getCommandStatus(first).getLevel());
        state.popCommand();
        assertSame(first, state.popCommand());
    }

    @Test
    public void queuedCopyKeepsItsOwnValues() {
        AbstractServerCommand prototype = new BuildJobServerCommand();
        prototype.setValue("JOB_NAME", "first");
        BuildJobServerCommand copy = (BuildJobServerCommand) prototype.clone();
        copy.reset();
        copy.setValue("JOB_NAME", "second");
        copy.setValue("JOB_INCLUDE_LIBS", "false");
        assertNotSame(prototype, copy);
        assertEquals("first", ((BuildJobServerCommand) prototype).getJobName());
        assertEquals("second", copy.getJobName());
        assertFalse(copy.isIncludeLibs());
        assertTrue(((BuildJobServerCommand) prototype).isIncludeLibs());
        assertNull(copy.getArchiveFileName());
    }

    @Test
    public void statusTravelsOnOneLineAndReadsTheSame() throws Exception {
        CommandStatus status = new CommandStatus();
        status.setLevel(CommandStatusLevel.FAILED);
        status.setResult("done");
        status.setMessages(Arrays.asList("first message"));
        status.setException(new IllegalStateException("broken", new Exception("root")));
        Map<ProcessInfo, ExecutionCommandStatus> runs = new HashMap<ProcessInfo, ExecutionCommandStatus>();
        runs.put(new ProcessInfo("myJob"), new ExecutionCommandStatus("hello", null, 3, -1L));
        status.setExecutionCommandStatus(runs);

        String line = new Base64SerializationHelper().encode(status);
        assertFalse(line.contains("\n") || line.contains("\r"));
        CommandStatus read = (CommandStatus) new Base64SerializationHelper().decode(line);
        assertEquals(status.toString(), read.toString());
        String text = read.toString();
        for (String part : new String[] { "FAILED", "done", "first message", "broken", "root", "myJob", "exit value: 3", "hello" }) {
            assertTrue(text.contains(part), part);
        }
    }
}
