/*
 * Builds, once per process, one option group builder per Mode and fills it with the commands that
 * mode accepts. The built-in commands are created first, each with a numeric id, a name, an
 * optional single-value argument and a group of child options, and each is added only to the modes
 * listed with it. Then every mode receives the commands the register holds for that mode, the
 * register's commands that have no mode, and the item filter option. getInstance creates the
 * singleton lazily under a lock. The Options instance holds the Option objects whose values are
 * read after parsing.
 */
package org.talend.commandline.cli;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli2.Argument;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.builder.ArgumentBuilder;
import org.apache.commons.cli2.builder.CommandBuilder;
import org.apache.commons.cli2.builder.DefaultOptionBuilder;
import org.apache.commons.cli2.builder.GroupBuilder;
import org.apache.commons.cli2.option.Command;
import org.talend.commandline.client.command.CommandLineNames;
import org.talend.commandline.mode.Mode;

/**
 * The built-in commands (with the ids CommandLineHandler switches on) and their options, and per mode the group
 * builder holding them together with the commands contributed to org.talend.core.cli_command.
 */
public class CommandLineParserUtil {

    /**
     * Every Mode constant, taken once; used both to create one builder per mode and for the
     * commands offered in all modes.
     */
    private static final Mode[] ALL_MODES = Mode.values();

    /**
     * The modes that run in the local process; startServer is added only to these.
     */
    private static final Mode[] LOCAL_MODES = { Mode.NORMAL, Mode.SHELL };

    /**
     * The server modes; stopServer, putFile and getFile are added only to these.
     */
    private static final Mode[] SERVER_MODES = { Mode.SERVER, Mode.SERVER_SHELL, Mode.SERVER_JAVA_PROTOCOL };

    /**
     * Created on first use by getInstance, which is synchronized, so there is at most one
     * instance.
     */
    private static CommandLineParserUtil instance;

    /**
     * The options the parser reads the values of.
     */
    public final Options options = new Options();

    /**
     * One builder per Mode, all created in the constructor before any command is added; EnumMap
     * iterates them in Mode declaration order.
     */
    private final Map<Mode, TalendGroupBuilder> mode2GroupBuilder = new EnumMap<Mode, TalendGroupBuilder>(Mode.class);

    /**
     * The order of the steps matters: add looks the builder up in the map and calls withOption on
     * it, so a mode without a builder would throw NullPointerException. Because the built-ins are
     * added before the register's commands, they come first in each mode's group.
     */
    private CommandLineParserUtil() {
        for (Mode mode : ALL_MODES) {
            mode2GroupBuilder.put(mode, new TalendGroupBuilder());
        }
        // The options field is a field initializer, so it is already set when this runs and the
        // built-in commands can take its Option objects as children.
        createBuiltinCommands();
        CommandLineRegister register = CommandLineRegister.getInstance();
        for (Mode mode : ALL_MODES) {
            TalendGroupBuilder builder = mode2GroupBuilder.get(mode);
            // A mode for which nothing was contributed has no entry in the map; the empty list
            // keeps the loop from failing on null.
            List<Command> modeCommands = register.getModeCommands().get(mode);
            for (Command command : modeCommands == null ? Collections.<Command> emptyList() : modeCommands) {
                builder.withOption(command);
            }
            // Commands with no mode go into the builder of every mode.
            for (Command command : register.getNonModeCommands()) {
                builder.withOption(command);
            }
            // global option (for the contributed commands too), read after parsing whatever the command
            builder.withOption(options.itemFilterOption);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns that same object.
     */
    public static synchronized CommandLineParserUtil getInstance() {
        if (instance == null) {
            instance = new CommandLineParserUtil();
        }
        return instance;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it reach every later caller.
     */
    public Map<Mode, TalendGroupBuilder> getMode2GroupBuilder() {
        return mode2GroupBuilder;
    }

    /**
     * These factories return a fresh builder on each call, so settings made for one command or
     * option never carry over to the next.
     */
    public static CommandBuilder getCommandBuilder() {
        return new CommandBuilder();
    }

    public static ArgumentBuilder getArgumentBuilder() {
        return new ArgumentBuilder();
    }

    public static GroupBuilder getGroupBuilder() {
        return new GroupBuilder();
    }

    public static DefaultOptionBuilder getOptionBuilder() {
        return new DefaultOptionBuilder();
    }

    /**
     * The ids are the values CommandLineHandler switches on. For example shell (id 2) is added to
     * NORMAL only, quit (id 3) to every mode, and startServer (id 4) to NORMAL and SHELL.
     */
    private void createBuiltinCommands() {
        Options o = options;
        add(command(2, "shell", "Starts an interactive shell", null), Mode.NORMAL); //$NON-NLS-1$ //$NON-NLS-2$
        add(command(3, "quit", "Ends the shell, the script or the connection", null), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$
        // serverPortOption is marked required, so startServer needs -p with exactly one value.
        add(command(4, "startServer", "Starts a command line server on the given port", null, o.serverPortOption), //$NON-NLS-1$ //$NON-NLS-2$
                LOCAL_MODES);
        add(command(5, CommandLineNames.STOP_SERVER, "Stops the server once the queued commands are done (-f: at once, dropping them)", //$NON-NLS-1$
                null, o.forceStopServerOption), SERVER_MODES);
        // Offered in SERVER and SERVER_SHELL but not in SERVER_JAVA_PROTOCOL, so a connection
        // already switched to the Java protocol is not offered the switch again.
        add(command(7, CommandLineNames.JAVA_PROTOCOL, "Switches the connection to the protocol of the Java client", null), Mode.SERVER, //$NON-NLS-1$
                Mode.SERVER_SHELL);
        add(command(11, CommandLineNames.INIT_LOCAL, "Initializes the local repository (the workspace)", null), ALL_MODES); //$NON-NLS-1$
        // adminUrl takes exactly one value; the login and password are options, and -pb is a flag
        // without a value.
        add(command(12, CommandLineNames.INIT_REMOTE, "Initializes a remote repository at the given administration server URL", //$NON-NLS-1$
                argument("adminUrl"), o.repositoryUserLoginOption, o.repositoryUserPasswordOption, o.passBase64Option), //$NON-NLS-1$
                ALL_MODES);
        // -pn is the only option of logonProject marked required; the login, password, branch and
        // the -gt and -ro flags are optional.
        add(command(15, CommandLineNames.LOGON_PROJECT, "Logs on a project", null, o.repositoryProjectNameOption, //$NON-NLS-1$
                o.repositoryUserLoginOption, o.repositoryUserPasswordOption, o.generateTemplatesOption, o.branchSelectionOption,
                o.repositoryReadOnly), ALL_MODES);
        add(command(16, CommandLineNames.LOGOFF_PROJECT, "Logs off the project", null), ALL_MODES); //$NON-NLS-1$
        add(command(17, "filterHelp", "Shows the syntax of the item filter (-if)", null), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$
        add(command(18, "showVersion", "Shows the product version", null), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$
        // -jcp takes any number of key=value values; the interpreter, context, result folder and
        // timeout options take one value each.
        add(command(21, CommandLineNames.EXECUTE_ALL_JOB, "Executes the jobs selected by the item filter", null, o.interpreterOption, //$NON-NLS-1$
                o.jobContextOption, o.jobContextParamOption, o.jobResultDestDirOption, o.jobTimeoutOption,
                o.jobApplyContextToChildrenOption, o.itemFilterOption), ALL_MODES);
        add(command(22, CommandLineNames.EXECUTE_JOB, "Executes a job", argument("jobName"), o.interpreterOption, o.jobContextOption, //$NON-NLS-1$ //$NON-NLS-2$
                o.jobVersionOption, o.jobContextParamOption, o.jobResultDestDirOption, o.jobTimeoutOption,
                o.jobApplyContextToChildrenOption), ALL_MODES);
        add(command(31, CommandLineNames.EXPORT_ALL_JOB, "Exports the jobs selected by the item filter", null, o.destDirOption, //$NON-NLS-1$
                o.jobContextOption, o.jobAddLog4jLevel, o.jobApplyContextToChildrenOption, o.itemFilterOption), ALL_MODES);
        add(command(32, CommandLineNames.EXPORT_JOB, "Exports a job", argument("jobName"), o.destDirOption, o.archiveFilenameOption, //$NON-NLS-1$ //$NON-NLS-2$
                o.jobContextOption, o.jobVersionOption, o.jobAddLog4jLevel, o.jobApplyContextToChildrenOption,
                o.jobAddStatisticsCodeOption, o.exportToOSGI, o.jobAddAntScriptOption, o.jobAddMavenScriptOption), ALL_MODES);
        // These commands have neither an argument nor children, so command builds them from id,
        // name and description only.
        add(command(41, "listJob", "Lists the jobs of the project", null), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$
        add(command(42, "listExecutionServer", "Lists the execution servers", null), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$
        add(command(43, "listItem", "Lists the items selected by the item filter", null, o.withMetadataOption, //$NON-NLS-1$ //$NON-NLS-2$
                o.itemFilterOption), ALL_MODES);
        add(command(53, CommandLineNames.DELETE_ITEMS, "Deletes the items selected by the item filter", null, o.itemFilterOption), //$NON-NLS-1$
                ALL_MODES);
        // path takes exactly one value; the description says the file holds one command per line.
        add(command(60, "scriptFile", "Runs the commands of a file, one line each", argument("path")), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The single version value is described as nextMinor, nextMajor or X.Y; -flv and -d are
        // flags.
        add(command(61, CommandLineNames.CHANGE_VERSION, "Changes the version of the items (nextMinor, nextMajor or X.Y)", //$NON-NLS-1$
                argument("version"), o.fixLatestVersionOption, o.dependenciesOption, o.itemFilterOption), ALL_MODES); //$NON-NLS-1$
        add(command(62, CommandLineNames.CHANGE_STATUS, "Changes the status of the items", argument("statusCode"), o.dependenciesOption, //$NON-NLS-1$ //$NON-NLS-2$
                o.itemFilterOption), ALL_MODES);
        add(command(70, CommandLineNames.IMPORT_DATABASE_METADATA, "Imports database connections from a file", argument("filePath")), //$NON-NLS-1$ //$NON-NLS-2$
                ALL_MODES);
        add(command(71, CommandLineNames.IMPORT_DELIMITED_METADATA, "Imports delimited file metadata from a file", argument("filePath")), //$NON-NLS-1$ //$NON-NLS-2$
                ALL_MODES);
        // the path is a child (not the command's argument) so that its value is kept under remotePathArgument
        add(command(80, "putFile", "Receives a file from the client and writes it to the given path", null, //$NON-NLS-1$ //$NON-NLS-2$
                o.remotePathArgument), SERVER_MODES);
        // Shares the same remotePathArgument object with putFile, and like putFile it is offered
        // only in the server modes.
        add(command(81, "getFile", "Sends the file at the given path to the client", null, o.remotePathArgument), //$NON-NLS-1$ //$NON-NLS-2$
                SERVER_MODES);
        // the Java client ends a group with executeGroup
        add(new Command("stopGroup", "Queues the commands of the group started by startGroup", //$NON-NLS-1$ //$NON-NLS-2$
                Collections.singleton(CommandLineNames.EXECUTE_GROUP), false, null, null, 91), ALL_MODES);
        // Offered in every mode, like the stopGroup command that ends a group.
        add(command(92, "cancelGroup", "Drops the group started by startGroup", null), ALL_MODES); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The same Command object is added to the builder of each listed mode, so all those groups
     * share one instance.
     */
    private void add(Command command, Mode... modes) {
        for (Mode mode : modes) {
            mode2GroupBuilder.get(mode).withOption(command);
        }
    }

    /**
     * The argument is attached only when it is non-null, and the children only when at least one
     * is given; they are then wrapped in a group of their own. For example command(16,
     * "logoffProject", ..., null) has neither, while logonProject gets a group of six options.
     */
    private static Command command(int id, String name, String description, Argument argument, Option... children) {
        CommandBuilder builder = getCommandBuilder().withId(id).withName(name).withDescription(description);
        if (argument != null) {
            builder.withArgument(argument);
        }
        if (children.length > 0) {
            GroupBuilder groupBuilder = getGroupBuilder();
            for (Option child : children) {
                groupBuilder.withOption(child);
            }
            builder.withChildren(groupBuilder.create());
        }
        return builder.create();
    }

    /**
     * Minimum and maximum are both 1, so the command needs exactly one value, e.g. executeJob
     * myJob.
     */
    private static Argument argument(String name) {
        return getArgumentBuilder().withName(name).withMinimum(1).withMaximum(1).create();
    }

    /**
     * The short name is given with its leading '-', as in CommandLineNames; substring(1) drops it,
     * so "-pb" becomes the short name "pb". A flag has no argument and takes no value.
     */
    private static Option flag(String shortName, String longName, String description) {
        return getOptionBuilder().withShortName(shortName.substring(1)).withLongName(longName).withDescription(description)
                .create();
    }

    /**
     * The option carries one argument with at least 1 and at most maximum values; required marks
     * the option as mandatory for its command. The short name loses its '-' as in flag.
     */
    private static Option value(String shortName, String longName, String argName, String description, boolean required,
            int maximum) {
        Argument argument = getArgumentBuilder().withName(argName).withMinimum(1).withMaximum(maximum).create();
        return getOptionBuilder().withShortName(shortName.substring(1)).withLongName(longName).withDescription(description)
                .withRequired(required).withArgument(argument).create();
    }

    /**
     * The common case: an optional option with exactly one value.
     */
    private static Option value(String shortName, String longName, String argName, String description) {
        return value(shortName, longName, argName, description, false, 1);
    }

    /**
     * The options of the built-in commands; short names (with their "-") as the client library writes them.
     */
    public static class Options {

        /**
         * Short names come from CommandLineNames, so the command lines the client writes use the
         * same names the parser reads.
         */
        public final Option repositoryUserLoginOption = value(CommandLineNames.USER_LOGIN, "user-login", "login", "User login"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option repositoryUserPasswordOption = value(CommandLineNames.USER_PASSWORD, "user-password", "password", "User password"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option passBase64Option = flag("-pb", "password-base64", "The password is Base64-encoded"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        /**
         * Marked required with one value, unlike the login and password options, which are
         * optional.
         */
        public final Option repositoryProjectNameOption = value(CommandLineNames.PROJECT_NAME, "project-name", "technicalLabel", //$NON-NLS-1$ //$NON-NLS-2$
                "Technical label of the project", true, 1); //$NON-NLS-1$

        public final Option generateTemplatesOption = flag(CommandLineNames.GENERATE_TEMPLATES, "generate-templates", "Generates the code templates"); //$NON-NLS-1$ //$NON-NLS-2$

        public final Option branchSelectionOption = value(CommandLineNames.BRANCH, "branch", "branch", "Branch of the project"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option repositoryReadOnly = flag(CommandLineNames.READ_ONLY, "read-only", "Opens the project read-only"); //$NON-NLS-1$ //$NON-NLS-2$

        public final Option interpreterOption = value(CommandLineNames.INTERPRETER, "interpreter", "path", "Interpreter (java command) to run with"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option jobContextOption = value(CommandLineNames.JOB_CONTEXT, "job-context", "context", "Context of the job"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option jobVersionOption = value(CommandLineNames.JOB_VERSION, "job-version", "version", "Version of the job"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        /**
         * Maximum Integer.MAX_VALUE: one -jcp can take several key=value values instead of one.
         */
        public final Option jobContextParamOption = value(CommandLineNames.JOB_CONTEXT_PARAM, "job-context-param", "key=value", //$NON-NLS-1$ //$NON-NLS-2$
                "Context parameters of the job", false, Integer.MAX_VALUE); //$NON-NLS-1$

        public final Option jobResultDestDirOption = value(CommandLineNames.JOB_RESULT_DEST_DIR, "job-result-destination-dir", "dir", //$NON-NLS-1$ //$NON-NLS-2$
                "Folder for the exit codes and outputs of the jobs"); //$NON-NLS-1$

        public final Option jobTimeoutOption = value(CommandLineNames.JOB_TIMEOUT, "job-timeout", "seconds", "Timeout of a job run"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option jobApplyContextToChildrenOption = flag(CommandLineNames.JOB_APPLY_CONTEXT_TO_CHILDREN, "job-apply-context-to-children", //$NON-NLS-1$
                "Applies the context to the child jobs"); //$NON-NLS-1$

        public final Option jobAddStatisticsCodeOption = flag(CommandLineNames.JOB_ADD_STATISTICS_CODE, "job-add-statistics-code", //$NON-NLS-1$
                "Adds the statistics code"); //$NON-NLS-1$

        public final Option jobAddLog4jLevel = value(CommandLineNames.LOG4J_LEVEL, "job-add-log4j-level", "level", "Log4j level of the job"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option destDirOption = value(CommandLineNames.DEST_DIR, "destination-dir", "dir", "Destination folder"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option archiveFilenameOption = value(CommandLineNames.ARCHIVE_FILENAME, "archive-filename", "name", "Name of the archive"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option exportToOSGI = flag(CommandLineNames.EXPORT_TO_OSGI, "export-osgi", "Exports as an OSGi bundle"); //$NON-NLS-1$ //$NON-NLS-2$

        public final Option jobAddAntScriptOption = flag(CommandLineNames.ADD_ANT_SCRIPT, "add-ant-script", "Adds an Ant build script"); //$NON-NLS-1$ //$NON-NLS-2$

        public final Option jobAddMavenScriptOption = flag(CommandLineNames.ADD_MAVEN_SCRIPT, "add-maven-script", "Adds a Maven build script"); //$NON-NLS-1$ //$NON-NLS-2$

        public final Option fixLatestVersionOption = flag(CommandLineNames.FIX_LATEST_VERSION, "fix-latest-version", //$NON-NLS-1$
                "References to the latest version are fixed to the new version"); //$NON-NLS-1$

        public final Option dependenciesOption = flag(CommandLineNames.DEPENDENCIES, "dependencies", "Also the dependencies of the items"); //$NON-NLS-1$ //$NON-NLS-2$

        /**
         * Required with one value; its short name "-p" is written here and not taken from
         * CommandLineNames.
         */
        public final Option serverPortOption = value("-p", "port", "port", "Port of the server", true, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        /**
         * Like -m below, its short name is written inline rather than taken from CommandLineNames.
         */
        public final Option forceStopServerOption = flag("-f", "force", "Stops at once, dropping the queued commands"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        public final Option withMetadataOption = flag("-m", "with-metadata", "Shows the versions of the items"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        /**
         * Besides the commands that list it as a child, the constructor adds this option to every
         * mode's builder, so the contributed commands accept it as well.
         */
        public final Option itemFilterOption = value(CommandLineNames.ITEM_FILTER, "item-filter", "filter", //$NON-NLS-1$ //$NON-NLS-2$
                "Selects the items (see filterHelp)"); //$NON-NLS-1$

        /**
         * An argument, not an option; putFile and getFile both take this one object as a child, so
         * a value given to either command is read through it.
         */
        public final Argument remotePathArgument = getArgumentBuilder().withName("remotePath").withMinimum(1).withMaximum(1) //$NON-NLS-1$
                .create();
    }
}
