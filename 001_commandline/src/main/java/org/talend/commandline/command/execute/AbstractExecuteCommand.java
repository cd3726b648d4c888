/*
 * Base class for command-line execute commands. It holds the server command that carries parsed
 * option values, copies values from a commons-cli2 CommandLine into that command, and routes
 * output. setServerCommand must run before any value-copying helper, since each helper checks for
 * it. setParameters must run before getPrintWriter or processOutput. In the server Java protocol
 * mode, unless printWhenExecute is set, output is captured in a string buffer, and processOutput
 * later sends it Base64-encoded as one response line on the original writer; in other modes
 * subclasses write directly.
 */
package org.talend.commandline.command.execute;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.util.HelpFormatter;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.cli.CommandLineRegister;
import org.talend.commandline.client.command.extension.AbstractServerCommand;
import org.talend.commandline.client.command.extension.IExecuteCommand;
import org.talend.commandline.client.model.EProtocolResponse;
import org.talend.commandline.client.util.Base64SerializationHelper;
import org.talend.commandline.mode.Mode;
import org.talend.repository.ui.utils.Log4jPrefsSettingManager;

public abstract class AbstractExecuteCommand implements IExecuteCommand {

    private HelpFormatter helpFormatter;

    private PrintWriter printWriter;

    private StringWriter stringWriter;

    private String mode;

    private AbstractServerCommand serverCommand;

    /**
     * When true, output goes straight to the original writer even in the server Java protocol
     * mode, and processOutput then sends nothing.
     */
    private boolean printWhenExecute;

    protected boolean isPrintWhenExecute() {
        return this.printWhenExecute;
    }

    protected void setPrintWhenExecute(boolean printWhenExecute) {
        this.printWhenExecute = printWhenExecute;
    }

    @Override
    public void setServerCommand(AbstractServerCommand serverCommand) {
        this.serverCommand = serverCommand;
    }

    @Override
    public AbstractServerCommand getServerCommand() {
        return this.serverCommand;
    }

    @Override
    public void setParameters(PrintWriter printWriter, String mode, HelpFormatter helpFormatter) {
        this.printWriter = printWriter;
        this.mode = mode;
        this.helpFormatter = helpFormatter;
    }

    protected PrintWriter getOriginalPrintWriter() {
        return this.printWriter;
    }

    protected StringWriter getStringWriter() {
        return this.stringWriter;
    }

    /**
     * In the server Java protocol mode each call creates a new StringWriter and replaces the
     * field, so processOutput sends only what was written to the writer from the most recent call;
     * fetch the writer once per execution.
     */
    protected PrintWriter getPrintWriter() {
        if (!isPrintWhenExecute() && Mode.SERVER_JAVA_PROTOCOL.equals(Mode.index(getMode()))) {
            this.stringWriter = new StringWriter();
            return new PrintWriter(stringWriter);
        }
        return getOriginalPrintWriter();
    }

    protected String getMode() {
        return this.mode;
    }

    protected HelpFormatter getHelpFormatter() {
        return this.helpFormatter;
    }

    @Override
    public void checkInitialized() {
        if (!CommandLineApplication.getState().isInitialized()) {
            throw new IllegalStateException("a repository should be initialized");
        }
    }

    @Override
    public void checkLogged() {
        if (!CommandLineApplication.getState().isLoggedOnProject()) {
            throw new IllegalStateException("should be logged on a repository");
        }
    }

    @Override
    public void checkLog4jState() {
        Log4jPrefsSettingManager.getInstance().checkLog4jState();
    }

    /**
     * Every value-copying helper calls this first, so the server command must be set before
     * setValues runs, or an IllegalStateException is thrown.
     */
    protected void checkServerCommand() {
        if (getServerCommand() == null) {
            throw new IllegalStateException("should be set up the Server Command");
        }
    }

    /**
     * Copies the option's single argument value onto the server command under key. A null or
     * empty-string value throws checkedException only when checkNullAndEmpty is set and
     * checkedException is non-null. Otherwise the value is stored as is, null included.
     */
    protected void setArgValue(CommandLine commandLine, Option option, String key, boolean checkNullAndEmpty,
            RuntimeException checkedException) {
        checkServerCommand();
        AbstractServerCommand command = getServerCommand();
        Object argValue = commandLine.getValue(option);
        // An empty string counts as missing only for String values; any other non-null value type
        // passes the check unchanged.
        if (checkNullAndEmpty && checkedException != null
                && (argValue == null || (argValue instanceof String && "".equals(argValue.toString())))) {
            throw checkedException;
        }
        command.setValue(key, argValue);
    }

    /**
     * Stores the option's whole value list under key. A null or empty list throws checkedException
     * only when checkNullAndEmpty is set and checkedException is non-null.
     */
    protected void setArgValues(CommandLine commandLine, Option option, String key, boolean checkNullAndEmpty,
            RuntimeException checkedException) {
        checkServerCommand();
        AbstractServerCommand command = getServerCommand();
        List<Object> argValue = commandLine.getValues(option);
        if (checkNullAndEmpty && checkedException != null && (argValue == null || argValue.isEmpty())) {
            throw checkedException;
        }
        command.setValue(key, argValue);
    }

    /**
     * All of these overloads lead into one private method. The single-value forms store a plain
     * Object and the setOptionValues forms store a List. Without a default, an absent option
     * leaves the key unset on the server command.
     */
    protected void setOptionValue(CommandLine commandLine, String key) {
        setOptionValues(commandLine, key, false, false, null, false);
    }

    /**
     * Example: setOptionValue(cl, "JOB_TYPE", "PROCESS") stores "PROCESS" when the option is
     * absent or given as an empty string, and stores the given text otherwise.
     */
    protected void setOptionValue(CommandLine commandLine, String key, Object defaultValue) {
        setOptionValues(commandLine, key, defaultValue, false, false, null, false);
    }

    protected void setOptionValue(CommandLine commandLine, String key, boolean checkHasOption, boolean checkNullAndEmpty,
            RuntimeException checkedException) {
        setOptionValues(commandLine, key, checkHasOption, checkNullAndEmpty, checkedException, false);
    }

    protected void setOptionValues(CommandLine commandLine, String key) {
        setOptionValues(commandLine, key, false, false, null, true);
    }

    protected void setOptionValues(CommandLine commandLine, String key, boolean checkHasOption, boolean checkNullAndEmpty,
            RuntimeException checkedException) {
        setOptionValues(commandLine, key, checkHasOption, checkNullAndEmpty, checkedException, true);
    }

    private void setOptionValues(CommandLine commandLine, String key, boolean checkHasOption, boolean checkNullAndEmpty,
            RuntimeException checkedException, boolean multiValue) {
        setOptionValues(commandLine, key, null, checkHasOption, checkNullAndEmpty, checkedException, multiValue);
    }

    private void setOptionValues(CommandLine commandLine, String key, Object defaultValue, boolean checkHasOption,
            boolean checkNullAndEmpty, RuntimeException checkedException, boolean multiValue) {
        checkServerCommand();
        AbstractServerCommand command = getServerCommand();
        // The Option is resolved from the register by the server command's id and the key, so the
        // key is both the option's registered name and the value key on the command.
        Option option = CommandLineRegister.getInstance().findOption(command.getId(), key);
        boolean hasOption = commandLine.hasOption(option);
        // This is checked before any value is read, so a required option that is missing fails
        // even when a default was passed.
        if (checkHasOption && !hasOption) {
            throw checkedException;
        }
        if (hasOption) {
            if (multiValue) {
                List<Object> values = commandLine.getValues(option);
                // An empty list is handled like a missing single value: it may throw, or it is
                // replaced by a one-element list holding the default. With no default, the null or
                // empty list itself is stored.
                boolean empty = values == null || values.size() == 0;
                if (empty) {
                    if (checkNullAndEmpty && checkedException != null) {
                        throw checkedException;
                    }
                    if (defaultValue != null) {
                        values = new ArrayList<Object>();
                        values.add(defaultValue);
                    }
                }
                command.setValue(key, values);
            } else {
                Object value = commandLine.getValue(option);
                boolean empty = value == null || (value instanceof String && value.toString().length() == 0);
                if (empty) {
                    if (checkNullAndEmpty && checkedException != null) {
                        throw checkedException;
                    }
                    if (defaultValue != null) {
                        value = defaultValue;
                    }
                }
                command.setValue(key, value);
            }
        } else {
            // An absent option stores only the default, wrapped in a one-element list in
            // multi-value mode; with no default the key is left untouched.
            if (defaultValue != null) {
                if (multiValue) {
                    List<Object> values = new ArrayList<Object>();
                    values.add(defaultValue);
                    command.setValue(key, values);
                } else {
                    command.setValue(key, defaultValue);
                }
            }
        }
    }

    /**
     * Stores a Boolean flag for switch-style options: true when the option appears at all,
     * whatever its value, and false otherwise.
     */
    protected void hasOptionValue(CommandLine commandLine, String key) {
        checkServerCommand();
        AbstractServerCommand command = getServerCommand();
        Option option = CommandLineRegister.getInstance().findOption(command.getId(), key);
        command.setValue(key, commandLine.hasOption(option));
    }

    @Override
    public abstract void setValues(CommandLine commandLine, Option option) throws Exception;

    @Override
    public abstract Object execute() throws Exception;

    @Override
    public void processOutput() throws IOException {
        // Sends only when getPrintWriter created a buffer in this mode. All captured text becomes
        // a single line made of the STRING response name, a space and the Base64 form, so line
        // breaks in the output cannot split the protocol message.
        if (!isPrintWhenExecute() && Mode.SERVER_JAVA_PROTOCOL.name().equals(this.mode) && this.getStringWriter() != null) {
            final String commandStatusString = new Base64SerializationHelper().encode(getStringWriter().getBuffer().toString());
            this.getOriginalPrintWriter().println(EProtocolResponse.STRING.getName() + " " + commandStatusString);
        }
    }

}
