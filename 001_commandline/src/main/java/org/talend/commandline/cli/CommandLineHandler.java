/*
 * Reads command lines from a stream or a string, splits each into one or more parsed option sets,
 * and acts on every option. An option either becomes a server command that is queued on the shared
 * application state, or triggers an immediate client-side action such as printing, switching mode
 * or transferring a file. Control flows from execute through parse into process, which offers each
 * option to both computeCommand and executeClientCommand. All output goes through one UTF-8
 * auto-flushing writer; in SERVER_JAVA_PROTOCOL mode, responses are framed by BEGIN/END markers
 * and payloads are Base64-encoded. The handler keeps state between calls: the current mode, an
 * open command group, and the admin URL. init must run before execute, because init creates the
 * parser.
 */
package org.talend.commandline.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.OptionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.CommandLineApplicationState;
import org.talend.commandline.ExitException;
import org.talend.commandline.client.command.ChangeStatusCommand;
import org.talend.commandline.client.command.ChangeVersionCommand;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.DeleteItemsCommand;
import org.talend.commandline.client.command.ExecuteAllJobCommand;
import org.talend.commandline.client.command.ExecuteJobCommand;
import org.talend.commandline.client.command.ExecuteJobOnServerCommand;
import org.talend.commandline.client.command.ExportAllJobCommand;
import org.talend.commandline.client.command.ExportItemsCommand;
import org.talend.commandline.client.command.ExportJobCommand;
import org.talend.commandline.client.command.ImportDatabaseMetadataCommand;
import org.talend.commandline.client.command.ImportDelimitedMetadataCommand;
import org.talend.commandline.client.command.ImportItemsCommand;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.InitRemoteCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogoffProjectCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.client.command.extension.AbstractServerCommand;
import org.talend.commandline.client.command.extension.CreateJobCommand;
import org.talend.commandline.client.command.extension.DeployJobToServerCommand;
import org.talend.commandline.client.command.extension.ExecuteReportCommand;
import org.talend.commandline.client.command.extension.SetUserComponentPathCommand;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.client.model.EProtocolResponse;
import org.talend.commandline.client.util.Base64SerializationHelper;
import org.talend.commandline.client.util.FileTransferHandler;
import org.talend.commandline.client.util.ResponseInterpreter;
import org.talend.commandline.command.CommandConsumer;
import org.talend.commandline.command.CommandProcessor;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commandline.command.execute.listener.CommandExecuteEvent;
import org.talend.commandline.command.execute.listener.CommandExecuteListenerManager;
import org.talend.commandline.filter.FilterHelpFormatter;
import org.talend.commandline.filter.ItemFilterParser;
import org.talend.commandline.mode.CommandLineFactory;
import org.talend.commandline.mode.Mode;
import org.talend.commandline.util.CommandsHelper;
import org.talend.commandline.util.LogHelper;
import org.talend.commandline.util.Messages;
import org.talend.commandline.util.RepositoryHandler;
import org.talend.commandline.util.TextContentFormatter;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.properties.User;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.service.IRemoteService;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.EncryptionHelper;
import org.talend.utils.format.PresentableBox;
import org.talend.utils.json.JSONObject;
import org.talend.utils.string.MD5;

public class CommandLineHandler {

    /**
     * Created by init; every value getter used below reads from the command line most recently
     * handed to it through setCommandLine.
     */
    private CommandLineParser commandLineParser;

    /**
     * Runs queued commands synchronously in NORMAL and SHELL modes, right after process pushes
     * them onto the application state.
     */
    public CommandConsumer commandConsumer = new CommandConsumer();

    /**
     * Shared listener manager; the constructor hands it this handler's writer and mode so
     * before/after events can print alongside command output.
     */
    private final CommandExecuteListenerManager executeListenerManager;

    /**
     * Can change at runtime: option 7 switches it to SERVER_JAVA_PROTOCOL and re-runs init so the
     * parser matches the new mode.
     */
    private Mode mode;

    private PrintWriter printWriter;

    private OutputStream outputStream;

    /**
     * Open command group, non-null between a begin (id 90) and a commit (91) or cancel (92). While
     * it is set, process adds new commands to it instead of queuing them, and skips the BEGIN/END
     * framing.
     */
    private CommandGroupCommand commandGroup;

    /**
     * Key whose presence in the license lookup response marks a failed remote initialisation.
     */
    private static final String ERROR = "error"; //$NON-NLS-1$

    private String adminUrl;

    /**
     * When true, each command run in NORMAL/SHELL mode is followed by rewriting the whole command
     * list to status.log.
     */
    private boolean isScriptFileMode;

    public CommandLineHandler(Mode mode, OutputStream outputStream) {
        this.mode = mode;
        this.outputStream = outputStream;
        this.printWriter = createPrintWriter(this.outputStream);

        executeListenerManager = CommandExecuteListenerManager.getInstance();
        executeListenerManager.setPrintWriter(printWriter);
        executeListenerManager.setMode(mode);
    }

    public CommandLineHandler(Mode mode, OutputStream outputStream, boolean isScriptFileMode) {
        this(mode, outputStream);
        this.isScriptFileMode = isScriptFileMode;
    }

    /**
     * Auto-flush is on, so every println reaches the stream at once, which the file download case
     * relies on before writing raw bytes. If the named charset were unsupported, the writer falls
     * back to the platform default.
     */
    private PrintWriter createPrintWriter(OutputStream out) {
        try {
            return new PrintWriter(new OutputStreamWriter(out, "utf-8"), true); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // never
        }
        return new PrintWriter(new OutputStreamWriter(out), true);
    }

    /**
     * Reader counterpart of createPrintWriter, decoding input as UTF-8 with the same
     * default-charset fallback.
     */
    private BufferedReader createBufferedReader(InputStream in) {
        try {
            return new BufferedReader(new InputStreamReader(in, "utf-8")); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // never
        }
        return new BufferedReader(new InputStreamReader(in));
    }

    /**
     * Builds the parser for the current mode and, in SERVER_SHELL, prints a notice box. Returns
     * this so construction and init can be chained; option 7 calls it again after changing mode.
     */
    public CommandLineHandler init() {
        commandLineParser = new CommandLineParser(mode);
        commandLineParser.init(printWriter);
        if (mode.equals(Mode.SERVER_SHELL)) {
            PresentableBox depracateBox = new PresentableBox(null, Messages.getString("CommandLineServer.notSupportedInfo"), 0); //$NON-NLS-1$
            printWriter.println(depracateBox.getFullBox());
            printWriter.flush();
        }
        return this;
    }

    /**
     * Reads exactly one line per call. The prompt is printed only in interactive and server modes.
     * Both a read failure and end of stream (null line) become ExitException, which is how the
     * caller learns the input has ended.
     */
    public void execute(InputStream inputStream) throws IOException, ExitException {
        BufferedReader reader = createBufferedReader(inputStream);

        if (mode.equals(Mode.SERVER) || mode.equals(Mode.SHELL) || mode.equals(Mode.SERVER_SHELL)) {
            printWriter.print("talend> ");//$NON-NLS-1$
            printWriter.flush();
        }

        String cmdline = null;
        try {
            cmdline = reader.readLine();
        } catch (Exception e) {
            throw new ExitException();
        }

        if (cmdline == null) {
            throw new ExitException();
        }

        execute(cmdline, inputStream);
    }

    /**
     * Pairs one parsed command line with its optional item filter; the filter stays null when the
     * segment has no filter option.
     */
    private static class ParsedObject {
        CommandLine commandLine;

        ItemFilter itemFilter;
    }

    public void execute(String input) throws ExitException {
        this.execute(input, null);
    }

    /**
     * Every segment is parsed before any is processed, so a syntax error anywhere means no segment
     * of the input runs. On a parse error, interactive modes show help, protocol mode answers with
     * a BEGIN/BAD_REQUEST/END block, and any other mode prints nothing.
     */
    public void execute(String input, InputStream inputStream) throws ExitException {
        try {
            List<ParsedObject> parsedObjects = parse(input);
            for (ParsedObject parsedObject : parsedObjects) {
                // parse left the parser pointing at the last segment, so it is re-pointed at each
                // segment before its values are read during processing.
                commandLineParser.setCommandLine(parsedObject.commandLine);
                process(parsedObject.commandLine, parsedObject.itemFilter, inputStream);
            }
        } catch (OptionException e) {
            if (mode.equals(Mode.SHELL) || mode.equals(Mode.NORMAL) || mode.equals(Mode.SERVER)
                    || mode.equals(Mode.SERVER_SHELL)) {
                commandLineParser.showHelp(printWriter, e);
            } else if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
                printWriter.println(EProtocolResponse.BEGIN.getName());
                printWriter.println(EProtocolResponse.BAD_REQUEST.getName() + " " + e.getMessage()); //$NON-NLS-1$
                printWriter.println(EProtocolResponse.END.getName());
                printWriter.flush();
            }

        }

    }

    private List<ParsedObject> parse(String input) throws OptionException {
        // One input string can yield several argument arrays, each parsed into its own command
        // line.
        List<String[]> argsList = new ArgsParser().parseCommand(input);
        List<ParsedObject> results = new ArrayList<ParsedObject>();
        for (String[] args : argsList) {
            ParsedObject parsedObject = new ParsedObject();

            parsedObject.commandLine = commandLineParser.parse(args);
            // The filter checks below query the parser's current command line, so it must be set
            // before hasItemFilterOption is called.
            commandLineParser.setCommandLine(parsedObject.commandLine);

            if (commandLineParser.hasItemFilterOption()) {
                parsedObject.itemFilter = new ItemFilterParser().parse(commandLineParser.getItemFilterValue());
            }

            results.add(parsedObject);
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private void process(CommandLine commandLine, ItemFilter itemFilter, InputStream inputStream) throws ExitException {
        // The framing spans calls while a group is open. A begin-group call prints BEGIN here, but
        // then sets commandGroup, so END is not printed at the end. Later calls print neither
        // marker. The commit call finds the group set at the start, clears it, and prints END,
        // closing the block opened by the begin.
        if (mode.equals(Mode.SERVER_JAVA_PROTOCOL) && commandGroup == null) {
            printWriter.println(EProtocolResponse.BEGIN.getName());
        }
        List<Option> options = commandLine.getOptions();
        for (Option option : options) {
            JavaServerCommand command = null;
            try {
                command = computeCommand(commandLine, option, itemFilter, inputStream);
                executeClientCommand(commandLine, option, itemFilter, inputStream);
            } catch (ExitException e) {
                throw e;
            } catch (Exception e) {
                LogHelper.error(e);
                if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
                    printWriter.println(EProtocolResponse.BAD_REQUEST.getName() + " " + e.getMessage()); //$NON-NLS-1$
                } else {
                    e.printStackTrace(printWriter);
                }
            }
            if (command != null) {
                if (commandGroup != null) {
                    commandGroup.addCommand(command);
                } else {
                    // pushCommand assigns the id that clients later pass to option 8 to query
                    // status.
                    int commandId = CommandLineApplication.getState().pushCommand(command);
                    CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(commandId);
                    commandStatus.setLevel(CommandStatus.CommandStatusLevel.WAITING);
                    // Local modes run the command synchronously and print its final status. Server
                    // modes only acknowledge with ADDED_COMMAND and the id, leaving execution to
                    // the queue and polling to the client.
                    if (mode.equals(Mode.NORMAL) || mode.equals(Mode.SHELL)) {
                        commandConsumer.execute();
                        if (isScriptFileMode) {
                            updateCommandStatusToFile();
                        }
                        printWriter.println(commandStatus.toString());
                        // log
                        LogHelper.info(option.getPreferredName());
                        LogHelper.info(commandStatus.toString());
                    } else if (mode.equals(Mode.SERVER) || mode.equals(Mode.SERVER_SHELL)
                            || mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
                        printWriter.println(EProtocolResponse.ADDED_COMMAND.getName() + " " + commandId); //$NON-NLS-1$
                    }
                }
            }
        }
        if (mode.equals(Mode.SERVER_JAVA_PROTOCOL) && commandGroup == null) {
            printWriter.println(EProtocolResponse.END.getName());
        }
        // Flushes explicitly because print calls, unlike println, do not trigger the writer's
        // auto-flush.
        printWriter.flush();
    }


    @SuppressWarnings("unchecked")
    private void updateCommandStatusToFile() {
        Collection<JavaServerCommand> commands = CommandLineApplication.getState().getAllCommandList();
        List<JavaServerCommand> sortedCommands = new ArrayList<JavaServerCommand>();
        if (commands != null) {
            sortedCommands.addAll(commands);
        }

        // Orders ascending by queue id; for ids 3 and 1 the comparator returns 2, so the command
        // with id 1 comes first.
        Collections.sort(sortedCommands, new Comparator<JavaServerCommand>() {

            @Override
            public int compare(JavaServerCommand command1, JavaServerCommand command2) {
                int id1 = CommandLineApplication.getState().getCommandId(command1);
                int id2 = CommandLineApplication.getState().getCommandId(command2);
                return id1 - id2;
            }
        });

        File file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("status.log").toFile(); //$NON-NLS-1$
        try {
            new TextContentFormatter().listCommands(sortedCommands).export(file);
        } catch (IOException e) {
            printWriter.println("Failed to update command status to file."); //$NON-NLS-1$
        }
    }

    /**
     * Maps an option id to a JavaServerCommand built from the parser's values. It returns null for
     * ids it does not build a command for, and for ids that only change handler state (group begin
     * and cancel); in those cases process queues nothing.
     */
    private JavaServerCommand computeCommand(CommandLine commandLine, Option option, ItemFilter itemFilter,
            InputStream inputStream) throws Exception {
        JavaServerCommand command = null;
        int id = option.getId();
        switch (id) {
        case 11: {
            // Local initialisation is refused outright when the local command-line mode is
            // disabled.
            if (CommandsHelper.disableCommamdlineLocalMode()) {
                throw new IllegalStateException("Disable commandlne local mode,can't do initLocal command."); //$NON-NLS-1$
            }

            command = new InitLocalCommand();
            // Marks the state initialised as soon as the command is built; checkInitialized tests
            // this flag.
            CommandLineApplication.getState().setInitialized(true);
            break;
        }
        case 12: {
            // The admin URL is stored in the field before the credentials are checked, so it is
            // kept even when initialisation then fails.
            adminUrl = commandLineParser.getStringValue(option);
            String initLogin = commandLineParser.getRepositoryUserLoginValue();
            String initPassword = commandLineParser.getRepositoryUserPasswordValue();
            if (initLogin != null && initPassword != null) {
                // With the Base64 pass option, the supplied password is decoded first; for
                // example, "YWJj" becomes "abc".
                if (commandLineParser.hasPassBase64Option()) {
                    initPassword = new String(Base64.getDecoder().decode(initPassword.getBytes()));
                }
                command = new InitRemoteCommand(adminUrl, initLogin, initPassword);
                try {
                    JSONObject object = null;
                    // The user and clear password are placed in the repository context before the
                    // license lookup, so later commands can reuse them.
                    setRepositoryContextInContext(new RepositoryHandler().createUser(initLogin, initPassword),
                            initPassword);
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(IRemoteService.class)) {
                        IRemoteService service = (IRemoteService) GlobalServiceRegister.getDefault()
                                .getService(IRemoteService.class);
                        object = service.getLicenseKey(initLogin, initPassword, adminUrl, null);
                    }

                    // A response carrying the error key is turned into an exception whose message
                    // is the server's error text.
                    if (object.has(ERROR)) {
                        throw new IllegalStateException(object.get(ERROR).toString());
                    } else {
                        LogHelper.info("Initialized to " + adminUrl + " successfully with user: " + initLogin); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage());
                }

                CommandLineApplication.getState().setInitialized(true);
            } else {
                throw new IllegalStateException("should add Login/Password parameters."); //$NON-NLS-1$
            }
            break;
        }
        case 15: {
            String login = commandLineParser.getRepositoryUserLoginValue();
            String password = commandLineParser.getRepositoryUserPasswordValue();

            Context ctx = CoreRuntimePlugin.getInstance().getContext();
            RepositoryContext repositoryContext = (RepositoryContext) ctx
                    .getProperty("repositoryContext"); //$NON-NLS-1$

            // With no user in the context, a user is created only when a login was given. When a
            // user already exists and neither login nor password was given, the stored login and
            // clear password are reused. Any other combination passes the given values through
            // unchanged.
            if (repositoryContext == null || repositoryContext.getUser() == null) {
                if (login != null) {
                    setRepositoryContextInContext(new RepositoryHandler().createUser(login, password), password);
                }
            } else {
                if (login == null && password == null) {
                    login = repositoryContext.getUser().getLogin();
                    password = repositoryContext.getClearPassword();
                }
            }

            command = new LogonProjectCommand(commandLineParser.getRepositoryProjectNameValue(), login, password,
                    commandLineParser.hasGenerateTemplatesOption(), commandLineParser.getBranchSelection(),
                    commandLineParser.hasRepositoryReadonlyOption());
            break;
        }
        case 16: {
            command = new LogoffProjectCommand();
            break;
        }
        case 21: {
            command = new ExecuteAllJobCommand(commandLineParser.getInterpreterValue(),
                    commandLineParser.getJobContextValue(), commandLineParser.getJobContextParamValue(),
                    commandLineParser.getJobResultDestDirValue(), commandLineParser.getJobTimeout(),
                    commandLineParser.hasJobApplyContextToChildrenOption(), itemFilter);
            break;
        }
        case 22: {
            command = new ExecuteJobCommand(commandLineParser.getInterpreterValue(), commandLineParser.getStringValue(option),
                    commandLineParser.getJobContextValue(), commandLineParser.getJobVersionValue(),
                    commandLineParser.getJobContextParamValue(), commandLineParser.getJobResultDestDirValue(),
                    commandLineParser.getJobTimeout(), commandLineParser.hasJobApplyContextToChildrenOption());
            break;
        }
        case 23: {

            // -1 stands for "no port given" for both the statistics and trace ports.
            int statPort = -1;

            int tracePort = -1;

            try {
                // A non-numeric port, such as "80a", is rejected with a message naming the port
                // instead of the raw NumberFormatException.
                String statistics = commandLineParser.getStringValue(id, "STATISTICS_PORT"); //$NON-NLS-1$
                if (statistics != null) {
                    statPort = Integer.parseInt(statistics);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The statistics port is invalid."); //$NON-NLS-1$
            }

            try {
                String trace = commandLineParser.getStringValue(id, "TRACE_PORT"); //$NON-NLS-1$
                if (trace != null) {
                    tracePort = Integer.parseInt(trace);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The trace port is invalid."); //$NON-NLS-1$
            }

            String executionServerName = commandLineParser.getStringValue(id, "EXECUTION_SERVER"); //$NON-NLS-1$
            String jobVersion = commandLineParser.getStringValue(id, "VERSION"); //$NON-NLS-1$
            String log4jLevel = commandLineParser.getStringValue(id, "LOG4JLEVEL"); //$NON-NLS-1$
            String jobContextName = commandLineParser.getStringValue(id, "CONTEXT_NAME"); //$NON-NLS-1$
            List<String> contextValues = commandLineParser.getStringValues(id, "KEY_VALUE"); //$NON-NLS-1$
            boolean applyContextToChildren = commandLineParser.hasOption(id,
                    "APPLY_CONTEXT_TO_CHILDREN"); //$NON-NLS-1$
            String resultDir = commandLineParser.getStringValue(id, "RESULT_DEST_DIR"); //$NON-NLS-1$
            // Stays null when no timeout is given; an unparsable value is rejected the same way as
            // the ports.
            Integer timeout = null;
            try {
                String strTimeout = commandLineParser.getStringValue(id, "TIMEOUT"); //$NON-NLS-1$
                if (strTimeout != null) {
                    timeout = Integer.parseInt(strTimeout);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The timeout value is invalid."); //$NON-NLS-1$
            }
            boolean useSSL = commandLineParser.hasUseSSLOption(id, "USE_SSL"); //$NON-NLS-1$
            String userName = commandLineParser.getStringValue(id, "USERNAME"); //$NON-NLS-1$
            String passwd = commandLineParser.getStringValue(id, "PASSWORD"); //$NON-NLS-1$
            String runAs = commandLineParser.getStringValue(id, "RUNAS"); //$NON-NLS-1$
            // The password is passed through getEncryptedPassword, so the command receives either
            // Base64 text or an MD5 hash, never the value as typed.
            command = new ExecuteJobOnServerCommand(commandLineParser.getStringValue(option), executionServerName,
                    jobContextName, jobVersion, contextValues, resultDir, timeout, log4jLevel, applyContextToChildren,
                    statPort, tracePort, useSSL, userName, getEncryptedPassword(passwd), runAs);
            break;
        }
        case 31: {
            command = new ExportAllJobCommand(commandLineParser.getDestDirValue(), commandLineParser.getJobContextValue(),
                    commandLineParser.getLog4jLevelValue(), commandLineParser.hasJobApplyContextToChildrenOption(),
                    itemFilter);
            break;
        }
        case 32: {
            // The ant and maven script options are mutually exclusive for a job export.
            if (commandLineParser.hasJobAddAntScriptOption() && commandLineParser.hasJobAddMavenScriptOption()) {
                throw new IllegalStateException("Not allow option \"-ant\" coexists with option \"-maven\""); //$NON-NLS-1$
            }
            command = new ExportJobCommand(commandLineParser.getDestDirValue(), commandLineParser.getArchiveFilenameValue(),
                    commandLineParser.getStringValue(option), commandLineParser.getJobContextValue(),
                    commandLineParser.getJobVersionValue(), commandLineParser.getLog4jLevelValue(),
                    commandLineParser.hasJobApplyContextToChildrenOption(), commandLineParser.hasJobAddStatisticsCodeOption(),
                    commandLineParser.hasExportJobToOSGIOption(), commandLineParser.hasJobAddAntScriptOption(),
                    commandLineParser.hasJobAddMavenScriptOption());
            break;
        }
        case 51: {
            boolean overwrite = commandLineParser.hasOption(id, "OVERWRITE"); //$NON-NLS-1$
            boolean importStatus = commandLineParser.hasOption(id, "STATUS"); //$NON-NLS-1$
            boolean importStatslogs = commandLineParser.hasOption(id, "STATSLOGS"); //$NON-NLS-1$
            boolean importImplicit = commandLineParser.hasOption(id, "IMPLICIT"); //$NON-NLS-1$
            command = new ImportItemsCommand(commandLineParser.getStringValue(option), itemFilter, overwrite, importStatus,
                    importStatslogs, importImplicit);
            break;
        }
        case 52: {
            command = new ExportItemsCommand(commandLineParser.getStringValue(option),
                    commandLineParser.hasOption(id, "DEPENDENCIES"), itemFilter); //$NON-NLS-1$
            break;
        }
        case 53: {
            command = new DeleteItemsCommand(itemFilter);
            break;
        }
        case 61: {
            command = new ChangeVersionCommand(commandLineParser.getStringValue(option),
                    commandLineParser.hasFixLatestVersionOption(), commandLineParser.hasDependenciesOption(), itemFilter);
            break;
        }
        case 62: {
            command = new ChangeStatusCommand(commandLineParser.getStringValue(option),
                    commandLineParser.hasDependenciesOption(), itemFilter);
            break;
        }
        case 70: {
            command = new ImportDatabaseMetadataCommand(commandLineParser.getStringValue(option));
            break;
        }
        case 71: {
            command = new ImportDelimitedMetadataCommand(commandLineParser.getStringValue(option));
            break;
        }
        case 90: {
            // Only one group may be open at a time. Starting one returns no command, so nothing is
            // queued until the commit.
            if (commandGroup != null) {
                throw new IllegalStateException("Cannot start a new command group."); //$NON-NLS-1$
            }
            commandGroup = new CommandGroupCommand(commandLineParser.getStringValue(id, "ORIGIN")); //$NON-NLS-1$
            break;
        }
        case 91: {
            if (commandGroup == null) {
                throw new IllegalStateException("No command group was started."); //$NON-NLS-1$
            }
            // On commit, an empty group is dropped without queuing. Otherwise the group itself is
            // returned; because commandGroup is cleared first, process pushes it onto the queue
            // rather than into itself.
            if (!commandGroup.getCommands().isEmpty()) {
                command = commandGroup;
            }
            commandGroup = null;
            break;
        }
        case 92: {
            // Cancel discards the open group and everything collected in it.
            if (commandGroup == null) {
                throw new IllegalStateException("No command group was started."); //$NON-NLS-1$
            }
            commandGroup = null;
            break;
        }
        case 100: {
            command = new SetUserComponentPathCommand(
                    commandLineParser.getStringValue(id, "PATH"), //$NON-NLS-1$
                    commandLineParser.hasOption(id, "CLEAR")); //$NON-NLS-1$
            break;
        }
        case 101: {
            String reportNames = commandLineParser.getStringValue(id, "NAME"); //$NON-NLS-1$
            String reportFiles = commandLineParser.getStringValue(id, "PATH"); //$NON-NLS-1$
            String reportContextName = commandLineParser.getStringValue(id, "CONTEXT_NAME"); //$NON-NLS-1$
            command = new ExecuteReportCommand(reportNames, reportFiles, reportContextName);
            break;
        }
        case 120: {
            command = new CreateJobCommand(commandLineParser.getStringValue(option),
                    commandLineParser.getStringValue(id, "SCRIPT_FILE"), //$NON-NLS-1$
                    commandLineParser.hasOption(id, "OVER_WRITE")); //$NON-NLS-1$
            break;
        }
        case 130: {
            String serverName = commandLineParser.getStringValue(id, "EXECUTION_SERVER"); //$NON-NLS-1$
            String version = commandLineParser.getStringValue(id, "VERSION"); //$NON-NLS-1$
            String contextName = commandLineParser.getStringValue(id, "CONTEXT_NAME"); //$NON-NLS-1$
            String log4Level = commandLineParser.getStringValue(id, "LOG4JLEVEL"); //$NON-NLS-1$
            boolean applyContextToChild = commandLineParser.hasOption(id,
                    "APPLY_CONTEXT_TO_CHILDREN"); //$NON-NLS-1$
            boolean useSSL = commandLineParser.hasUseSSLOption(id, "USE_SSL"); //$NON-NLS-1$
            String userName = commandLineParser.getStringValue(id, "USERNAME"); //$NON-NLS-1$
            String passwd = commandLineParser.getStringValue(id, "PASSWORD"); //$NON-NLS-1$
            int statPort = -1;
            int tracePort = -1;
            try {
                // This case reads the statistics port under STAT_PORT, while case 23 reads it
                // under STATISTICS_PORT.
                String statistics = commandLineParser.getStringValue(id, "STAT_PORT"); //$NON-NLS-1$
                if (statistics != null) {
                    statPort = Integer.parseInt(statistics);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The statistics port is invalid."); //$NON-NLS-1$
            }

            try {
                String trace = commandLineParser.getStringValue(id, "TRACE_PORT"); //$NON-NLS-1$
                if (trace != null) {
                    tracePort = Integer.parseInt(trace);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The trace port is invalid."); //$NON-NLS-1$
            }
            command = new DeployJobToServerCommand(commandLineParser.getStringValue(option), serverName, version,
                    contextName, userName, getEncryptedPassword(passwd), log4Level, applyContextToChild, useSSL, statPort,
                    tracePort);
            break;
        }
        default: {
            // Registered extension commands are looked up by id and mode. Only non-inner ones are
            // handled here, because inner ones run immediately in executeClientCommand. The
            // registered server command is cloned and the clone installed and reset before values
            // are bound, so each queued run gets its own instance.
            AbstractExecuteCommand executeCommand = CommandLineRegister.getInstance().findExecuteCommand(id, mode);
            if (executeCommand != null) {
                AbstractServerCommand serverCommand = executeCommand.getServerCommand();
                if (serverCommand != null && !serverCommand.isInner()) {
                    serverCommand = serverCommand.clone();
                    executeCommand.setServerCommand(serverCommand);
                    serverCommand.reset();
                    executeCommand.setParameters(printWriter, mode.name(), commandLineParser.getHelpFormatter());
                    executeCommand.setValues(commandLine, option);
                    command = serverCommand;
                }
            }
            break;
        }
        }
        return command;
    }

    /**
     * Handles options that take effect immediately rather than through the queue. The StringWriter
     * buffers listing output in protocol mode so it can be sent as a single encoded line.
     */
    private void executeClientCommand(CommandLine commandLine, Option option, ItemFilter itemFilter, InputStream inputStream)
            throws Exception {
        StringWriter stringWriter = new StringWriter();
        int id = option.getId();
        // The same event object is passed to the listeners' before and after hooks of whichever
        // case handles the option.
        CommandExecuteEvent cmdExeEvent = new CommandExecuteEvent(mode, id, option.getPreferredName(), true);
        switch (id) {
        case 2: {
            // Starting the shell requires prior initialisation only when local mode is disabled.
            if (CommandsHelper.disableCommamdlineLocalMode()) {
                checkInitialized();
            }

            CommandLineFactory.createShellCommandLine().start();
            break;
        }
        case 3: {
            if (CommandsHelper.disableCommamdlineLocalMode()) {
                checkInitialized();
            }
            // ExitException passes through process and execute unchanged to end the session.
            throw new ExitException();
        }
        case 4: {
            CommandLineFactory.createServerCommandLine(commandLineParser.getServerPort()).start();
            break;
        }
        case 5: {
            // In SERVER_SHELL the stop request skips the initialisation check.
            if (!Mode.SERVER_SHELL.equals(mode)) {
                if (CommandsHelper.disableCommamdlineLocalMode()) {
                    checkInitialized();
                }
            }

            if (commandLineParser.isForceStopServer()) {
                CommandLineApplication.getState().setLevel(CommandLineApplicationState.Level.FORCE_STOP);
            } else {
                CommandLineApplication.getState().setLevel(CommandLineApplicationState.Level.NORMAL_STOP);
            }
            break;
        }
        case 7: { // client server
            // After switching mode, init rebuilds the parser. The BEGIN printed here pairs with
            // the END that process emits at the end of this call, because process now sees
            // protocol mode with no open group, while it printed no BEGIN at the start in the
            // earlier mode.
            mode = Mode.SERVER_JAVA_PROTOCOL;
            init();
            printWriter.println();
            printWriter.println(EProtocolResponse.BEGIN.getName());
            break;
        }
        case 8: {
            // Looks up a queued command by the id given with the option. For a group, ChildIndex
            // selects one member: with three members, indices 0 to 2 are valid, and 3 is rejected
            // with "the max is 2".
            JavaServerCommand command = CommandLineApplication.getState().getCommand(commandLineParser
                    .getIntValue(option));
            if (command instanceof CommandGroupCommand) {
                CommandGroupCommand groupCommand = (CommandGroupCommand) command;
                if (commandLineParser.hasOption(id, "ChildIndex")) { //$NON-NLS-1$
                    int childGroupId = commandLineParser.getIntValue(id, "ChildIndex"); //$NON-NLS-1$
                    if (childGroupId >= 0 && childGroupId < groupCommand.getCommands().size()) {
                        JavaServerCommand childCmd = groupCommand.getCommands().get(childGroupId);
                        printGetCommandStatus(childCmd);
                    } else {
                        throw new IllegalArgumentException("the child group index is invalid. the max is " //$NON-NLS-1$
                                + (groupCommand.getCommands().size() - 1));
                    }
                } else {
                    printGetCommandStatus(command);
                }
            } else {
                printGetCommandStatus(command);

            }

            break;
        }
        case 17: {
            new FilterHelpFormatter(printWriter).showHelp();
            break;
        }
        case 18: {
            // Protocol clients expect a STRING type prefix on the same line as the version text.
            if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
                printWriter.print(EProtocolResponse.STRING.getName() + " ");
            }
            printWriter.println(VersionUtils.getVersion());
            break;
        }
        case 41: {
            executeListenerManager.handleBeforeEvent(cmdExeEvent);
            // In protocol mode the listing is captured in the buffer and then sent as one Base64
            // STRING line. In other modes it goes straight to the writer, and
            // printlnFromStringWriter does nothing.
            new CommandProcessor().listJob(retrieveForPrintWriter(stringWriter));
            printlnFromStringWriter(stringWriter);
            executeListenerManager.handleAfterEvent(cmdExeEvent);
            break;
        }
        case 42: {
            executeListenerManager.handleBeforeEvent(cmdExeEvent);
            // Unlike the other listings, execution servers are written directly to the writer in
            // every mode, without buffering or encoding.
            new CommandProcessor().listExecutionServer(printWriter);
            executeListenerManager.handleAfterEvent(cmdExeEvent);
            break;
        }
        case 43: {
            executeListenerManager.handleBeforeEvent(cmdExeEvent);
            new CommandProcessor().listItem(retrieveForPrintWriter(stringWriter), itemFilter, commandLineParser
                    .isWithMetadata());
            printlnFromStringWriter(stringWriter);
            executeListenerManager.handleAfterEvent(cmdExeEvent);
            break;
        }
        case 60: {
            executeListenerManager.handleBeforeEvent(cmdExeEvent);
            // The script runs with this handler's mode and output stream, so its commands report
            // to the same client.
            new CommandProcessor().processScriptFile(mode, outputStream, commandLineParser.getStringValue(option));
            executeListenerManager.handleAfterEvent(cmdExeEvent);
            break;
        }
        case 80: {
            // File upload: acknowledges and closes the current block with END, then opens a new
            // BEGIN before reading the file data from the same input stream. The interpreter
            // writes the data to the remote path, and any exception it records is rethrown so
            // process reports it.
            executeListenerManager.handleBeforeEvent(cmdExeEvent);
            printWriter.println(EProtocolResponse.STRING.getName() + " OK"); //$NON-NLS-1$
            printWriter.println(EProtocolResponse.END.getName());
            printWriter.flush();
            printWriter.println(EProtocolResponse.BEGIN.getName());
            String remotePathValue = commandLineParser.getRemotePathValue();
            ResponseInterpreter responseInterpreter = new ResponseInterpreter();
            responseInterpreter.setFilePath(remotePathValue);
            responseInterpreter.parse(inputStream);
            if (responseInterpreter.getException() != null) {
                throw responseInterpreter.getException();
            }
            printWriter.println(EProtocolResponse.STRING.getName() + " OK"); //$NON-NLS-1$
            executeListenerManager.handleAfterEvent(cmdExeEvent);
            break;
        }
        case 81: {
            executeListenerManager.handleBeforeEvent(cmdExeEvent);
            String remotePathValue = commandLineParser.getRemotePathValue();
            // File download: sends the size, a content marker, the raw bytes written straight to
            // the output stream, and then an MD5 line the client can check against. The println
            // calls auto-flush, so the header lines are ordered before the raw bytes.
            printWriter.print(EProtocolResponse.FILE_SIZE.getName() + " "); //$NON-NLS-1$
            printWriter.println(FileTransferHandler.getFileSize(remotePathValue));
            printWriter.println(EProtocolResponse.FILE_CONTENT.getName());
            FileTransferHandler.sendFile(remotePathValue, outputStream);
            printWriter.print(EProtocolResponse.FILE_MD5.getName() + " "); //$NON-NLS-1$
            printWriter.println(FileTransferHandler.getMD5(remotePathValue));
            executeListenerManager.handleAfterEvent(cmdExeEvent);
            break;
        }
        default: {
            // Inner extension commands run immediately. A non-null result is stored as the result
            // on that server command's status entry, and processOutput runs before the after
            // event.
            AbstractExecuteCommand executeCommand = CommandLineRegister.getInstance().findExecuteCommand(id, mode);
            if (executeCommand != null) {
                AbstractServerCommand serverCommand = executeCommand.getServerCommand();
                if (serverCommand != null && serverCommand.isInner()) {
                    cmdExeEvent.inner = serverCommand.isInner();
                    executeListenerManager.handleBeforeEvent(cmdExeEvent);
                    serverCommand.reset();
                    executeCommand.setParameters(printWriter, mode.name(), commandLineParser.getHelpFormatter());
                    executeCommand.setValues(commandLine, option);
                    Object result = executeCommand.execute();
                    if (result != null) {
                        CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(serverCommand);
                        commandStatus.setResult(result.toString());
                    }
                    executeCommand.processOutput();
                    executeListenerManager.handleAfterEvent(cmdExeEvent);
                }
            }
            break;
        }
        }
    }

    /**
     * Protocol mode sends the status as a Base64-serialized object after COMMAND_STATUS; other
     * modes print its text form.
     */
    private void printGetCommandStatus(JavaServerCommand command) throws IOException {
        CommandStatus commandStatus = CommandLineApplication.getState().getCommandStatus(command);

        if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
            String commandStatusString = new Base64SerializationHelper().encode(commandStatus);
            printWriter.println(EProtocolResponse.COMMAND_STATUS.getName() + " " + commandStatusString); //$NON-NLS-1$
        } else {
            printWriter.println(commandStatus.toString());
        }
    }

    /**
     * Returns a writer over the buffer in protocol mode so output can be encoded later, and the
     * shared writer otherwise.
     */
    private PrintWriter retrieveForPrintWriter(StringWriter stringWriter) {
        PrintWriter writer = null;
        if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
            writer = new PrintWriter(stringWriter);
        } else {
            writer = printWriter;
        }
        return writer;
    }

    /**
     * Only acts in protocol mode, sending the whole buffer as one Base64-encoded STRING line.
     */
    private void printlnFromStringWriter(StringWriter stringWriter) throws IOException {
        if (mode.equals(Mode.SERVER_JAVA_PROTOCOL)) {
            String commandStatusString = new Base64SerializationHelper().encode(stringWriter.getBuffer().toString());
            printWriter.println(EProtocolResponse.STRING.getName() + " " + commandStatusString); //$NON-NLS-1$
        }
    }

    /**
     * Creates the repository context when the core context has none, stores it, and sets the user
     * together with the clear password that logon may reuse later.
     */
    private void setRepositoryContextInContext(User user, String clearPassword) {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext repositoryContext = (RepositoryContext) ctx.getProperty("repositoryContext"); //$NON-NLS-1$
        if (repositoryContext == null) {
            repositoryContext = new RepositoryContext();
        }
        ctx.putProperty("repositoryContext", repositoryContext); //$NON-NLS-1$
        repositoryContext.setUser(user);
        repositoryContext.setClearPassword(clearPassword);
    }

    /**
     * Throws IllegalStateException unless an init command has marked the shared state initialised.
     */
    public void checkInitialized() {
        if (!CommandLineApplication.getState().isInitialized()) {
            throw new IllegalStateException("a repository should be initialized"); //$NON-NLS-1$
        }
    }

    /**
     * Returns an empty string for a null password. Otherwise it returns the Base64 form of the
     * password bytes, which is replaced by an MD5 hash when a current project exists and is local.
     */
    private String getEncryptedPassword(String password) {
        String encryptedPassword = ""; //$NON-NLS-1$
        if (password != null) {
            encryptedPassword = EncryptionHelper.encode64(password.getBytes());
        }

        if (password != null && ProjectManager.getInstance().getCurrentProject() != null
                && ProjectManager.getInstance().getCurrentProject().isLocal()) {
            encryptedPassword = MD5.getMD5(password.getBytes());
        }
        return encryptedPassword;
    }
}
