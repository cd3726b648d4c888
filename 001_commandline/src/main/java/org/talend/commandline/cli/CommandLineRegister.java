/*
 * Reads every contribution to the cli_command extension point when the singleton is first
 * requested, and turns each into a Commons CLI2 command with an optional option group and
 * argument. Each command gets a numeric id, and that id keys every table in the inner helper:
 * commands, arguments, options, server commands and execute commands. Commands are also sorted
 * into per-mode lists, or into one list of commands accepted in every mode. Entries whose filter
 * type does not match the current local or remote repository connection are skipped at command,
 * option and argument level. The lookup methods then turn an id and mode, or a server command
 * class, back into the built objects.
 */
package org.talend.commandline.cli;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli2.Argument;
import org.apache.commons.cli2.Group;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.builder.ArgumentBuilder;
import org.apache.commons.cli2.builder.CommandBuilder;
import org.apache.commons.cli2.builder.DefaultOptionBuilder;
import org.apache.commons.cli2.builder.GroupBuilder;
import org.apache.commons.cli2.option.Command;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.talend.commandline.client.command.extension.AbstractServerCommand;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commandline.mode.Mode;
import org.talend.commandline.mode.RegisterType;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public final class CommandLineRegister {

    /**
     * First id handed out to elements that give no numeric id or one already taken; generated ids
     * count up from here.
     */
    private static final int EXT_BASE_ID = 1000;

    /**
     * Holds every lookup table that createCommands fills; it is created before init runs, so the
     * tables exist when parsing starts.
     */
    private final CommandLineRegisterHelper helper;

    private CommandLineRegister() {
        helper = new CommandLineRegisterHelper();
        // Parsing happens in the constructor, so the first getInstance call reads the whole
        // extension registry.
        init();
    }

    private static CommandLineRegister instance;

    /**
     * Creates the instance on the first call; later calls return the same object and the tables it
     * has already built.
     */
    public static CommandLineRegister getInstance() {
        if (instance == null) {
            instance = new CommandLineRegister();
        }
        return instance;
    }

    /**
     * Guards init so the registry is parsed only once per instance.
     */
    private boolean init = false;

    /**
     * Contributions in registry order; createCommands walks them in this order, which decides the
     * generated ids.
     */
    private IConfigurationElement[] configurationElements = null;

    private void init() {
        if (init) {
            return;
        }
        init = true;
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        configurationElements = registry.getConfigurationElementsFor("org.talend.core.cli_command");
        try {
            // Each element's failure, including the CoreException for a missing name, is caught
            // and reported inside createCommands, so one bad contribution does not stop the
            // others.
            createCommands();
        } catch (CoreException ce) {
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller also change what
     * findExecuteCommand accepts.
     */
    public Map<Mode, List<Command>> getModeCommands() {
        return helper.getModeCommands();
    }

    public List<Command> getNonModeCommands() {
        return helper.getNonModeCommands();
    }

    /**
     * Returns null for an id that was never registered or whose element was skipped by its filter
     * type.
     */
    public Command findCommand(final int id) {
        return helper.getAllCommands().get(id);
    }

    /**
     * Options are keyed by command id plus the option's name attribute, as createGroup stores
     * them; an unknown pair gives null.
     */
    public Option findOption(final int id, final String optionName) {
        if (optionName != null) {
            final Object object = helper.getOptions().get(id, optionName);
            if (object instanceof Option) {
                return (Option) object;
            }
        }
        return null;
    }

    /**
     * Delegates to findExecuteCommand, so a command not offered in the given mode yields null
     * rather than its server command.
     */
    public AbstractServerCommand findServerCommand(final int id, final Mode mode) {
        final AbstractExecuteCommand findExecuteCommand = findExecuteCommand(id, mode);
        if (findExecuteCommand != null) {
            return findExecuteCommand.getServerCommand();
        }
        return null;
    }

    /**
     * Accepts the id only when its command is in the all-modes list or in the list for the given
     * mode. For example, a command whose modeSupport resolves to a single mode is returned for
     * that mode and gives null for every other mode.
     */
    public AbstractExecuteCommand findExecuteCommand(final int id, final Mode mode) {
        boolean valid = false;
        final Command findCommand = findCommand(id);
        if (getNonModeCommands().contains(findCommand)) {
            valid = true;
        } else {
            final List<Command> list = getModeCommands().get(mode);
            if (list != null && list.contains(findCommand)) {
                valid = true;
            }
        }
        if (valid) {
            return helper.getAllExecuteCommands().get(id);
        }
        return null;
    }

    /**
     * Matches on the exact runtime class, not instanceof, so an instance of a subclass finds
     * nothing; if two ids share a class, the first in hash-map order wins.
     */
    public AbstractExecuteCommand findExecuteCommand(final AbstractServerCommand serverCommand) {
        Integer id = null;
        for (final Integer commandId : helper.getAllServerCommands().keySet()) {
            final AbstractServerCommand sc = helper.getAllServerCommands().get(commandId);
            if (sc.getClass() == serverCommand.getClass()) {
                id = commandId;
                break;
            }
        }
        if (id != null) {
            final AbstractExecuteCommand executeCommand = helper.getAllExecuteCommands().get(id);
            // The stored execute command is rebound to the caller's server command, so later
            // lookups for this id get the same object bound to it until it is rebound again.
            executeCommand.setServerCommand(serverCommand);
            return executeCommand;
        }
        return null;
    }

    /**
     * Only commands that got an Argument child have an entry here; for the others this returns
     * null.
     */
    public Argument findArgument(final int id) {
        return helper.getAllArguments().get(id);
    }

    /**
     * Tells whether an entry registered for the given type is skipped for the current connection (local or remote).
     * Entries of type ALL, or when no repository factory is available, are never skipped.
     */
    private boolean needIngored(RegisterType type) {
        try {
            // A missing filterType counts as ALL, so such entries are kept.
            if (type == null) {
                type = RegisterType.ALL;
            }
            final ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            if (factory.getRepositoryFactoryFromProvider() == null) {
                return false;
            }
            // The connection counts as REMOTE unless the provider reports a local one; an entry is
            // kept only if its type is ALL or matches that connection.
            final boolean localProvider = factory.isLocalConnectionProvider();
            RegisterType connectionType = RegisterType.REMOTE;
            if (localProvider) {
                connectionType = RegisterType.LOCAL;
            }
            if (type == RegisterType.ALL || type == connectionType) {
                return false;
            }
        } catch (PersistenceException e) {
            // If the connection kind cannot be read, the entry is kept.
            return false;
        }
        return true;
    }

    /**
     * parse the configuration elements , the elements relate with the "cli_command" extension point
     * 
     * @throws CoreException
     * 
     * @see Command
     * @see Option
     * @see Argument
     * @see Group
     * 
     */

    private void createCommands() throws CoreException {
        // ids collects every id assigned so far in this pass, whether explicit or generated.
        int previousId = EXT_BASE_ID;
        final Set<Integer> ids = new HashSet<Integer>();

        for (final IConfigurationElement element : configurationElements) {
            try {
                final String id = element.getAttribute("id");
                final String name = element.getAttribute("name");
                final String desc = element.getAttribute("description");
                final String required = element.getAttribute("required"); // $NON-NLS-1$
                final String inner = element.getAttribute("inner");
                final String modeSupport = element.getAttribute("modeSupport");
                final RegisterType type = RegisterType.getType(element.getAttribute("filterType"));
                // Skipped elements take no id, so they do not shift the ids of later elements.
                if (needIngored(type)) {
                    continue;
                }

                // An explicit numeric id is used unless an earlier element already took it;
                // otherwise the next generated id not yet taken is used, counting up from
                // EXT_BASE_ID. For example, ids "5", "5" and none give 5, 1000 and 1001.
                while (ids.contains(previousId)) {
                    previousId++;
                }
                int commandID = -1;
                // Any string that Integer.parseInt accepts is used as given, including negative
                // values and values below EXT_BASE_ID.
                if (checkInt(id)) {
                    final int setId = Integer.parseInt(id);
                    if (ids.contains(setId)) {
                        commandID = previousId++;
                    } else {
                        commandID = setId;
                    }
                } else {
                    commandID = previousId++;
                }
                // The id is recorded before the name check, so an element rejected for a blank
                // name still reserves its id.
                ids.add(commandID);
                // A blank name aborts only this element; the exception is caught and reported at
                // the end of the loop body.
                if (!checkString(name)) {
                    throw new CoreException(new Status(IStatus.ERROR, element.getContributor().getName(),
                            "the command must set the name"));
                }

                final CommandBuilder commandBuilder = CommandLineParserUtil.getCommandBuilder();
                commandBuilder.withName(name);
                commandBuilder.withId(commandID);
                if (checkString(desc)) {
                    commandBuilder.withDescription(desc);
                }
                // A missing required attribute parses as false.
                commandBuilder.withRequired(Boolean.parseBoolean(required));

                Group group = null;
                Argument argument = null;
                final IConfigurationElement[] children = element.getChildren();
                if (children != null) {
                    for (final IConfigurationElement child : children) {
                        final String childName = child.getName();
                        // Only the first Group or Argument child that yields a result is used. A
                        // child that yields null, for example a Group whose options were all
                        // filtered out, leaves the variable null, so a later child of the same
                        // kind is still tried.
                        if ("Group".equals(childName)) {
                            if (group == null) {
                                group = createGroup(child, commandID);
                                if (group != null) {
                                    commandBuilder.withChildren(group);
                                }
                            }
                        } else if ("Argument".equals(childName)) {
                            if (argument == null) {
                                argument = createArgument(child);
                                if (argument != null) {
                                    commandBuilder.withArgument(argument);
                                }
                            }
                        }
                    }
                }

                // The command is built before the modes are parsed, so the same Command object is
                // shared by every mode list it joins.
                final Command command = commandBuilder.create();
                boolean hasMode = false;
                // modeSupport is a comma-separated list of mode names, and a leading ! excludes a
                // mode. When any exclusion is given, every mode that is neither listed nor
                // excluded is added. If the modes were a, b and c, then "a" gives {a} and "!b"
                // gives {a, c}. Names that Mode.index does not resolve are dropped.
                if (checkString(modeSupport)) {
                    final String[] modes = modeSupport.split(",");
                    final Set<Mode> supportModes = new HashSet<Mode>();
                    if (modes.length > 0) {
                        final Set<Mode> nonSupportModes = new HashSet<Mode>();
                        for (final String modeName : modes) {
                            String modeEntry = modeName.trim();
                            if (modeEntry.startsWith("!")) {
                                modeEntry = modeEntry.substring(1).trim();
                                final Mode mode = Mode.index(modeEntry);
                                if (mode != null) {
                                    nonSupportModes.add(mode);
                                }
                            } else {
                                final Mode mode = Mode.index(modeEntry);
                                if (mode != null) {
                                    supportModes.add(mode);
                                }
                            }
                        }
                        if (!nonSupportModes.isEmpty()) {
                            for (final Mode modeItem : Mode.values()) {
                                if (!supportModes.contains(modeItem) && !nonSupportModes.contains(modeItem)) {
                                    supportModes.add(modeItem);
                                }
                            }
                        }
                    }
                    // If no name resolved, supportModes stays empty and hasMode stays false, so
                    // the command goes to the all-modes list.
                    for (final Mode mode : supportModes) {
                        if (mode != null) {
                            List<Command> list = helper.getModeCommands().get(mode);
                            if (list == null) {
                                list = new ArrayList<Command>();
                                helper.getModeCommands().put(mode, list);
                            }
                            list.add(command);
                            hasMode = true;
                        }
                    }
                }
                if (!hasMode) {
                    helper.getNonModeCommands().add(command);
                }
                // Registered by id even when mode lists already hold it, because findCommand and
                // findExecuteCommand look commands up in this map.
                helper.getAllCommands().put(commandID, command);
                if (argument != null) {
                    // Stores the argument as read back from the built command, not the local
                    // variable.
                    helper.getAllArguments().put(commandID, command.getArgument());
                }

                final String serverCommandClass = element.getAttribute("serverCommand");
                final String executeCommandClass = element.getAttribute("executeCommand");
                // Server and execute objects are created only when both class attributes are
                // present; otherwise the command is listed, but findExecuteCommand returns null
                // for it.
                if (serverCommandClass != null && executeCommandClass != null) {
                    final Object serverCommand = element.createExecutableExtension("serverCommand");
                    if (AbstractServerCommand.class.isInstance(serverCommand)) {
                        try {
                            // getDeclaredMethod plus setAccessible reach these setters on
                            // AbstractServerCommand even if they are not public; any failure is
                            // ignored and the object keeps its own value. A missing inner
                            // attribute parses as false.
                            final Method setInnerMethod = AbstractServerCommand.class.getDeclaredMethod("setInner",
                                    new Class[] { boolean.class });
                            setInnerMethod.setAccessible(true);
                            setInnerMethod.invoke(serverCommand, Boolean.parseBoolean(inner));
                        } catch (Exception e) {

                        }
                        try {
                            final Method setIdMethod = AbstractServerCommand.class.getDeclaredMethod("setId",
                                    new Class[] { int.class });
                            setIdMethod.setAccessible(true);
                            // The server command gets the same id that keys every table, so it can
                            // be tied back to its command.
                            setIdMethod.invoke(serverCommand, commandID);
                        } catch (Exception e) {

                        }
                        helper.getAllServerCommands().put(commandID, ((AbstractServerCommand) serverCommand));
                    }
                    // Each execute command starts bound to the server command created for the same
                    // element; findExecuteCommand(AbstractServerCommand) may later rebind it.
                    final Object executeCommand = element.createExecutableExtension("executeCommand");
                    if (AbstractExecuteCommand.class.isInstance(executeCommand)) {
                        final AbstractExecuteCommand typedCommand = ((AbstractExecuteCommand) executeCommand);
                        typedCommand.setServerCommand((AbstractServerCommand) serverCommand);
                        helper.getAllExecuteCommands().put(commandID, typedCommand);
                    }
                }

            } catch (Exception e) {
                // A failure is reported and the loop moves on to the next element; entries already
                // stored for this element, such as its command, stay in the tables.
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * create an Argument , the use same with the Commons-cli 2
     */
    private Argument createArgument(final IConfigurationElement argCE) {
        if (argCE != null) {
            // get all the argument that also are attribute
            final String name = argCE.getAttribute("name");
            final String min = argCE.getAttribute("min");
            final String max = argCE.getAttribute("max");
            final String desc = argCE.getAttribute("description");
            final RegisterType type = RegisterType.getType(argCE.getAttribute("filterType"));
            // The filter is checked before the name, so a filtered argument returns null and the
            // caller builds its command or option without it.
            if (needIngored(type)) {
                return null;
            }

            if (checkString(name)) {
                final ArgumentBuilder argumentBuilder = CommandLineParserUtil.getArgumentBuilder();
                argumentBuilder.withName(name);

                try {
                    // min and max are applied only when they parse to a non-negative int;
                    // unparsable or negative values are skipped and the builder keeps its
                    // defaults.
                    if (checkString(min)) {
                        final int minValue = Integer.parseInt(min);
                        if (minValue >= 0) {
                            argumentBuilder.withMinimum(minValue);
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    if (checkString(max)) {
                        final int maxValue = Integer.parseInt(max);
                        if (maxValue >= 0) {
                            argumentBuilder.withMaximum(maxValue);
                        }
                    }
                } catch (Exception e) {

                }
                if (checkString(desc)) {
                    argumentBuilder.withDescription(desc);
                }
                return argumentBuilder.create();
            }
        }
        return null;
    }

    /**
     * create an group for all options , ignore other object
     */
    private Group createGroup(final IConfigurationElement groupCE, final int id) {
        if (groupCE != null) {
            final GroupBuilder groupBuilder = CommandLineParserUtil.getGroupBuilder();
            boolean haveChild = false;
            // Only children named Option with a nonblank name attribute are used; other children
            // are ignored.
            for (final IConfigurationElement child : groupCE.getChildren()) {
                final String name = child.getName();
                if ("Option".equals(name)) { //$NON-NLS-1$
                    final String optionName = child.getAttribute("name");
                    if (checkString(optionName)) {
                        final Option option = createOption(child, id);
                        if (option != null) {
                            groupBuilder.withOption(option);
                            // The key is the command id plus the name attribute, not the long or
                            // short name, which is the pair findOption expects.
                            helper.getOptions().put(id, optionName, option);
                            haveChild = true;
                        }
                    }
                }
            }
            // A group with no usable option returns null, so the command gets no option group.
            if (haveChild) {
                return groupBuilder.create();
            }
        }
        return null;
    }

    /**
     * create an option , the use same with the Commons-cli 2
     */
    private Option createOption(final IConfigurationElement optionCE, final int id) {
        if (optionCE != null) {
            final String longName = optionCE.getAttribute("longName");
            final String shortName = optionCE.getAttribute("shortName"); // $NON-NLS-1$
            final String desc = optionCE.getAttribute("description"); // $NON-NLS-1$
            final String required = optionCE.getAttribute("required"); // $NON-NLS-1$
            final RegisterType type = RegisterType.getType(optionCE.getAttribute("filterType"));
            if (needIngored(type)) {
                return null;
            }
            // Both longName and shortName must be nonblank; otherwise no option is built and
            // createGroup skips this child.
            if (checkString(longName) && checkString(shortName)) {
                final DefaultOptionBuilder optionBuilder = CommandLineParserUtil.getOptionBuilder();
                optionBuilder.withShortName(shortName);
                optionBuilder.withLongName(longName);
                optionBuilder.withRequired(Boolean.parseBoolean(required));
                if (checkString(desc)) {
                    optionBuilder.withDescription(desc);
                }
                final IConfigurationElement[] children = optionCE.getChildren();

                // Only the first child is passed to createArgument, whatever its element name.
                if (children.length > 0) {
                    final Argument argument = createArgument(children[0]); // only need one
                    if (argument != null) {
                        optionBuilder.withArgument(argument);
                    }
                }
                return optionBuilder.create();
            }

        }
        return null;
    }

    /**
     * True for a non-null value with at least one non-whitespace character, so both null and "  "
     * give false.
     */
    private boolean checkString(final String value) {
        if (value != null && !"".equals(value.trim())) {
            return true;
        }
        return false;
    }

    /**
     * True only for a nonblank string that Integer.parseInt accepts; parseInt rejects surrounding
     * spaces, so " 5" gives false.
     */
    private boolean checkInt(final String value) {
        if (checkString(value)) {
            try {
                Integer.parseInt(value);
                return true;
            } catch (NumberFormatException ne) {

            }
        }
        return false;
    }

    /**
     * Non-static inner class created by the outer constructor; the public get and find methods
     * read its tables after createCommands has filled them.
     */
    class CommandLineRegisterHelper {

        /**
         * Keyed by the id chosen in createCommands, like the other id maps here.
         */
        private Map<Integer, Command> allCommands = new HashMap<Integer, Command>();

        private Map<Integer, AbstractServerCommand> allServerCommands = new HashMap<Integer, AbstractServerCommand>();

        private Map<Integer, AbstractExecuteCommand> allExecuteCommands = new HashMap<Integer, AbstractExecuteCommand>();

        /**
         * Each mode maps to the commands offered in it, and one command can sit in several lists.
         */
        private Map<Mode, List<Command>> modeCommands = new HashMap<Mode, List<Command>>();

        /**
         * Commands with no resolvable modeSupport; findExecuteCommand accepts these in every mode.
         */
        private List<Command> nonModeCommands = new ArrayList<Command>();

        /**
         * Two-part key: the command id, then the option's name attribute.
         */
        private MultiKeyMap options = new MultiKeyMap();

        /**
         * Only commands that have an argument get an entry.
         */
        private Map<Integer, Argument> allArguments = new HashMap<Integer, Argument>();

        Map<Integer, Command> getAllCommands() {
            return this.allCommands;
        }

        Map<Mode, List<Command>> getModeCommands() {
            return this.modeCommands;
        }

        List<Command> getNonModeCommands() {
            return this.nonModeCommands;
        }

        MultiKeyMap getOptions() {
            return this.options;
        }

        Map<Integer, AbstractServerCommand> getAllServerCommands() {
            return this.allServerCommands;
        }

        protected Map<Integer, AbstractExecuteCommand> getAllExecuteCommands() {
            return allExecuteCommands;
        }

        Map<Integer, Argument> getAllArguments() {
            return this.allArguments;
        }

    }
}
