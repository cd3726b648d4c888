package org.talend.commandline.client.command;

/**
 * Command and option names of the server's command line, used to write commands back as text.
 * They must match the parser (CommandLineParserUtil and the cli_command contributions).
 */
public final class CommandLineNames {

    public static final String INIT_LOCAL = "initLocal"; //$NON-NLS-1$

    public static final String INIT_REMOTE = "initRemote"; //$NON-NLS-1$

    public static final String LOGON_PROJECT = "logonProject"; //$NON-NLS-1$

    public static final String LOGOFF_PROJECT = "logoffProject"; //$NON-NLS-1$

    public static final String STOP_SERVER = "stopServer"; //$NON-NLS-1$

    public static final String EXECUTE_ALL_JOB = "executeAllJob"; //$NON-NLS-1$

    public static final String EXECUTE_JOB = "executeJob"; //$NON-NLS-1$

    public static final String EXECUTE_JOB_ON_SERVER = "executeJobOnServer"; //$NON-NLS-1$

    public static final String EXPORT_ALL_JOB = "exportAllJob"; //$NON-NLS-1$

    public static final String EXPORT_JOB = "exportJob"; //$NON-NLS-1$

    public static final String IMPORT_ITEMS = "importItems"; //$NON-NLS-1$

    public static final String EXPORT_ITEMS = "exportItems"; //$NON-NLS-1$

    public static final String DELETE_ITEMS = "deleteItems"; //$NON-NLS-1$

    public static final String CHANGE_VERSION = "changeVersion"; //$NON-NLS-1$

    public static final String CHANGE_STATUS = "changeStatus"; //$NON-NLS-1$

    public static final String IMPORT_DATABASE_METADATA = "importDatabaseMetadata"; //$NON-NLS-1$

    public static final String IMPORT_DELIMITED_METADATA = "importDelimitedMetadata"; //$NON-NLS-1$

    public static final String START_GROUP = "startGroup"; //$NON-NLS-1$

    public static final String EXECUTE_GROUP = "executeGroup"; //$NON-NLS-1$

    public static final String SET_USER_COMPONENT_PATH = "setUserComponentPath"; //$NON-NLS-1$

    public static final String EXECUTE_REPORT = "executeReport"; //$NON-NLS-1$

    public static final String CREATE_JOB = "createJob"; //$NON-NLS-1$

    public static final String DEPLOY_JOB_TO_SERVER = "deployJobToServer"; //$NON-NLS-1$

    public static final String JAVA_PROTOCOL = "javaProtocol"; //$NON-NLS-1$

    public static final String GET_COMMAND_STATUS = "getCommandStatus"; //$NON-NLS-1$

    // options of the built-in commands

    public static final String USER_LOGIN = "-ul"; //$NON-NLS-1$

    public static final String USER_PASSWORD = "-up"; //$NON-NLS-1$

    public static final String PROJECT_NAME = "-pn"; //$NON-NLS-1$

    public static final String GENERATE_TEMPLATES = "-gt"; //$NON-NLS-1$

    public static final String BRANCH = "-br"; //$NON-NLS-1$

    public static final String READ_ONLY = "-ro"; //$NON-NLS-1$

    public static final String INTERPRETER = "-i"; //$NON-NLS-1$

    public static final String JOB_CONTEXT = "-jc"; //$NON-NLS-1$

    public static final String JOB_VERSION = "-jv"; //$NON-NLS-1$

    public static final String JOB_CONTEXT_PARAM = "-jcp"; //$NON-NLS-1$

    public static final String JOB_RESULT_DEST_DIR = "-jrdd"; //$NON-NLS-1$

    public static final String JOB_TIMEOUT = "-jto"; //$NON-NLS-1$

    public static final String JOB_APPLY_CONTEXT_TO_CHILDREN = "-jactc"; //$NON-NLS-1$

    public static final String JOB_ADD_STATISTICS_CODE = "-jstats"; //$NON-NLS-1$

    public static final String LOG4J_LEVEL = "-jall"; //$NON-NLS-1$

    public static final String DEST_DIR = "-dd"; //$NON-NLS-1$

    public static final String ARCHIVE_FILENAME = "-af"; //$NON-NLS-1$

    public static final String EXPORT_TO_OSGI = "-eo"; //$NON-NLS-1$

    public static final String ADD_ANT_SCRIPT = "-ant"; //$NON-NLS-1$

    public static final String ADD_MAVEN_SCRIPT = "-maven"; //$NON-NLS-1$

    /** A global option: written after the options of the command. */
    public static final String ITEM_FILTER = "-if"; //$NON-NLS-1$

    public static final String FIX_LATEST_VERSION = "-flv"; //$NON-NLS-1$

    public static final String DEPENDENCIES = "-d"; //$NON-NLS-1$

    // options of the commands contributed with an explicit id

    public static final String START_GROUP_ORIGIN = "-o"; //$NON-NLS-1$

    public static final String EXT_EXECUTION_SERVER = "-es"; //$NON-NLS-1$

    public static final String EXT_VERSION = "-jv"; //$NON-NLS-1$

    public static final String EXT_CONTEXT_NAME = "-jc"; //$NON-NLS-1$

    public static final String EXT_KEY_VALUE = "-jcp"; //$NON-NLS-1$

    public static final String EXT_RESULT_DEST_DIR = "-jrdd"; //$NON-NLS-1$

    public static final String EXT_TIMEOUT = "-jto"; //$NON-NLS-1$

    public static final String EXT_LOG4J_LEVEL = "-jall"; //$NON-NLS-1$

    public static final String EXT_APPLY_CONTEXT_TO_CHILDREN = "-jactc"; //$NON-NLS-1$

    public static final String EXT_STATISTICS_PORT = "-jsp"; //$NON-NLS-1$

    public static final String EXT_STAT_PORT = "-sp"; //$NON-NLS-1$

    public static final String EXT_TRACE_PORT = "-jtp"; //$NON-NLS-1$

    public static final String EXT_USE_SSL = "-useSSL"; //$NON-NLS-1$

    public static final String EXT_USERNAME = "-un"; //$NON-NLS-1$

    public static final String EXT_PASSWORD = "-pd"; //$NON-NLS-1$

    public static final String EXT_RUNAS = "-ra"; //$NON-NLS-1$

    public static final String EXT_OVERWRITE = "-o"; //$NON-NLS-1$

    public static final String EXT_STATUS = "-s"; //$NON-NLS-1$

    public static final String EXT_STATSLOGS = "-sl"; //$NON-NLS-1$

    public static final String EXT_IMPLICIT = "-im"; //$NON-NLS-1$

    public static final String EXT_DEPENDENCIES = "-d"; //$NON-NLS-1$

    public static final String EXT_PATH = "-p"; //$NON-NLS-1$

    public static final String EXT_CLEAR = "-c"; //$NON-NLS-1$

    public static final String EXT_NAME = "-n"; //$NON-NLS-1$

    public static final String EXT_SCRIPT_FILE = "-sf"; //$NON-NLS-1$

    public static final String EXT_OVER_WRITE = "-o"; //$NON-NLS-1$

    private CommandLineNames() {
    }
}
