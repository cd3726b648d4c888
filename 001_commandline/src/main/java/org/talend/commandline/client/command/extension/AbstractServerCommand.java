package org.talend.commandline.client.command.extension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.commandline.client.command.CommandLineWriter;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.JavaServerCommand;

/**
 * A command contributed through the cli_command extension point. Its execute command stores the
 * parsed option values by key (setValue) and the subclasses read them through typed getters. The
 * registered instance is a prototype: each queued command is a clone with its own values.
 */
public abstract class AbstractServerCommand extends JavaServerCommand implements IExtensionCommand, Cloneable {

    /** The id of the registered command; -1 until the registry sets it. */
    private int id = -1;

    /** True when the command runs at once instead of being queued. */
    private boolean inner;

    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    public int getId() {
        return this.id;
    }

    /**
     * Called by the command registry (by reflection).
     */
    private void setId(int id) {
        this.id = id;
    }

    public boolean isInner() {
        return this.inner;
    }

    /**
     * Called by the command registry (by reflection).
     */
    private void setInner(boolean inner) {
        this.inner = inner;
    }

    /**
     * A null value is kept: the option was given without a value.
     */
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    protected Object getValue(String key) {
        return values.get(key);
    }

    protected boolean hasValue(String key) {
        return values.containsKey(key);
    }

    protected String getStringValue(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Reads a flag or a boolean option: a Boolean as is, any other value through its text ("true"
     * or not), defaultValue when the key is unset or null.
     */
    protected boolean getBooleanValue(String key, boolean defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(value.toString());
    }

    /**
     * Never null: an unset key gives an empty list, a single value a one-element list.
     */
    protected List<String> getStringValues(String key) {
        List<String> result = new ArrayList<String>();
        Object value = values.get(key);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                result.add(element == null ? null : element.toString());
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }

    /**
     * Clears the parsed values; id and inner stay.
     */
    public void reset() {
        values.clear();
    }

    /**
     * A copy with its own value map and no group.
     */
    @Override
    public AbstractServerCommand clone() {
        try {
            AbstractServerCommand copy = (AbstractServerCommand) super.clone();
            copy.values = new LinkedHashMap<String, Object>(values);
            copy.setGroupCommand(null);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the command name and the stored values with the option names the registry knows for
     * this command id; a value stored under a key with no option is the command's own argument.
     * Values of keys naming a password are hidden on request.
     */
    @Override
    public String writeToString(boolean hidePasswords) {
        ServerCommandNames names = ServerCommandNames.get(id);
        CommandLineWriter writer = new CommandLineWriter(names.getCommandName(getClass()), hidePasswords);
        List<String> optionKeys = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (names.getOptionName(entry.getKey()) == null) {
                writeValue(writer, null, entry.getValue(), isPassword(entry.getKey()));
            } else {
                optionKeys.add(entry.getKey());
            }
        }
        for (String key : optionKeys) {
            String optionName = names.getOptionName(key);
            if (names.isFlag(key)) {
                writer.flag(optionName, getBooleanValue(key, false));
            } else {
                writeValue(writer, optionName, values.get(key), isPassword(key));
            }
        }
        return writer.toString();
    }

    private static boolean isPassword(String key) {
        return key.toUpperCase().contains("PASS"); //$NON-NLS-1$
    }

    private static void writeValue(CommandLineWriter writer, String optionName, Object value, boolean password) {
        if (value instanceof List) {
            if (optionName == null) {
                for (Object element : (List<?>) value) {
                    writer.argument(element);
                }
            } else {
                writer.options(optionName, (List<?>) value);
            }
        } else if (password && value != null) {
            writer.password(optionName, value.toString());
        } else if (optionName == null) {
            writer.argument(value);
        } else {
            writer.option(optionName, value);
        }
    }
}
