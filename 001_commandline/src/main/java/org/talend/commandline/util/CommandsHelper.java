/*
 * Lists the commands held in the command line application state and inspects a launch property.
 * listCommand selects commands by flags through listServerCommands, which sorts them by command
 * id. In the Java protocol server mode it Base64-encodes them as CommandLineCommandBean objects
 * behind the LIST_COMMAND response name; in other modes it prints them as formatted text. The
 * static helpers check the bundle's launch commands for the application argument and a hex-decoded
 * token.
 */
package org.talend.commandline.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.talend.commandline.CommandLineActivator;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.model.CommandLineCommandBean;
import org.talend.commandline.client.model.EProtocolResponse;
import org.talend.commandline.client.util.Base64SerializationHelper;
import org.talend.commandline.mode.Mode;
import org.talend.core.model.properties.Item;

public final class CommandsHelper {

    /**
     * Selects the output format in listCommand.
     */
    private final Mode mode;

    /**
     * Destination for listings; it is neither flushed nor closed here.
     */
    private final PrintWriter printWriter;

    public static final String ECLIPSE_COMMANDS = "eclipse.commands";

    public static final String ARG_APPLICATION = "-application";
    
    public CommandsHelper(Mode mode, PrintWriter printWriter) {
        this.mode = mode;
        this.printWriter = printWriter;
    }

    public void listCommand(boolean isListAllCommand, boolean isListQueueCommand, boolean isListRunningCommand)
            throws IOException {
        // Protocol mode writes one machine-readable line: the response name, a space, then the
        // encoded bean list.
        if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
            List<CommandLineCommandBean> commandlineCommandBeans = listCommandlineBeans(isListAllCommand,
                    isListQueueCommand, isListRunningCommand);
            String listCommandString = new Base64SerializationHelper().encode(commandlineCommandBeans);
            printWriter.println(EProtocolResponse.LIST_COMMAND.getName() + " " + listCommandString); //$NON-NLS-1$
        } else {
            new TextContentFormatter().listCommands(listServerCommands(isListAllCommand, isListQueueCommand, isListRunningCommand)).print(printWriter);
        }
    }

    /**
     * The all flag overrides the others, and the queue and running flags may be combined. With no
     * flag at all, the running commands are listed.
     */
    private List<JavaServerCommand> listServerCommands(boolean isListAllCommand, boolean isListQueueCommand, boolean isListRunningCommand) {
        // without any flag, only the running commands are listed
        boolean defaultList = !isListAllCommand && !isListQueueCommand && !isListRunningCommand;
        Collection<JavaServerCommand> commands = null;
        if (isListAllCommand) {
            commands = CommandLineApplication.getState().getAllCommandList();
        } else {
            if (isListQueueCommand) {
                // The queue is copied so that running commands can be appended without touching
                // the shared queue.
                commands = new ArrayList<JavaServerCommand>(CommandLineApplication.getState().getCommandQueue());
            }
            
            if (isListRunningCommand || defaultList) {
                if (commands == null) {
                    commands = new ArrayList<JavaServerCommand>();
                }

                Collection<JavaServerCommand> allCommandList = CommandLineApplication.getState()
                        .getAllCommandList();
                if (allCommandList != null) {
                    for (JavaServerCommand cmd : allCommandList) {
                        int id = CommandLineApplication.getState().getCommandId(cmd);
                        CommandStatus status = CommandLineApplication.getState().getCommandStatus(id);
                        // A command counts as running when the status looked up by its id has
                        // level RUNNING.
                        if (status.getLevel() == CommandStatus.CommandStatusLevel.RUNNING) {
                            commands.add(cmd);
                        }
                    }
                }
            }
        }
        // A new list is always returned; it is empty when the all-command list is null.
        List<JavaServerCommand> sortedCommands = new ArrayList<JavaServerCommand>();
        if (commands != null) {
            sortedCommands.addAll(commands);
        }
        Collections.sort(sortedCommands, new Comparator<JavaServerCommand>() {

            @Override
            public int compare(JavaServerCommand command1, JavaServerCommand command2) {
                int id1 = CommandLineApplication.getState().getCommandId(command1);
                int id2 = CommandLineApplication.getState().getCommandId(command2);
                // Ascending id order: ids 5 and 2 give 3, so the command with id 2 sorts first.
                return id1 - id2;
            }
        });
        return sortedCommands;
    }
    
    private List<CommandLineCommandBean> listCommandlineBeans(boolean isListAllCommand, boolean isListQueueCommand, boolean isListRunningCommand) {
        List<CommandLineCommandBean> beans = new ArrayList<CommandLineCommandBean>();
        List<JavaServerCommand> commands = listServerCommands(isListAllCommand, isListQueueCommand, isListRunningCommand);
        for (JavaServerCommand command : commands) {
            int id = CommandLineApplication.getState().getCommandId(command);
            CommandStatus status = CommandLineApplication.getState().getCommandStatus(id);
            // -1 marks a command outside any group. A member carries its group's id and origin
            // information, and a group command carries its own origin information.
            int groupCmdId = -1;
            if(command.getGroupCommand() != null) {
                groupCmdId = CommandLineApplication.getState().getCommandId(command.getGroupCommand());
            }
            CommandLineCommandBean bean = new CommandLineCommandBean(id, groupCmdId, command.getClass().getSimpleName(), command.writeToString(true)); 
            if(command.getGroupCommand() != null) {
                bean.setGroupOriginInfors(command.getGroupCommand().getOriginInfors());
            } else if(command instanceof CommandGroupCommand) {
                bean.setGroupOriginInfors(((CommandGroupCommand)command).getOriginInfors());
            }
            bean.setStatus(status);
            beans.add(bean);
        }
        return beans;
    }
    
    /**
     * Returns true only when the bundle context exists and its eclipse.commands property contains
     * both the -application argument and the decoded token. A missing context or property gives
     * false.
     */
    public static boolean disableCommamdlineLocalMode() {
        BundleContext bundleContext = CommandLineActivator.getDefault().getBundle().getBundleContext();
        if (bundleContext != null) {
            String commands = bundleContext.getProperty(ECLIPSE_COMMANDS);
            if (commands != null && commands.contains(ARG_APPLICATION) && commands.contains(decode("2D2D64697361626C654C6F63616C4D6F6465"))) { //$NON-NLS-1$
                return true;
            } 
        }
        return false;
    }
    
    /**
     * Reads pairs of hex digits into bytes, for example "4142" into bytes 0x41 and 0x42, and
     * builds a string with the platform default charset. Only the characters 0-9 and uppercase A-F
     * are read as digits. An odd-length input throws StringIndexOutOfBoundsException on its last
     * pair.
     */
    public static String decode(String bytes) { 
        final String HEX_STRING = "0123456789ABCDEF"; //$NON-NLS-1$
        if (bytes == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        for (int i = 0; i < bytes.length(); i += 2) {
            baos.write((HEX_STRING.indexOf(bytes.charAt(i)) << 4 | HEX_STRING.indexOf(bytes.charAt(i + 1))));
        }
        return new String(baos.toByteArray());
    }

    public static boolean validItem(Item item){
    	return true;
    }
}
