package org.talend.commandline.client.command;

import java.util.List;

/**
 * Builds a command line in the syntax the server's ArgsParser reads: words split on spaces,
 * values quoted with '"' and '\' escaping one character.
 */
public class CommandLineWriter {

    private static final String HIDDEN = "***"; //$NON-NLS-1$

    private final StringBuilder builder = new StringBuilder();

    private final boolean hidePasswords;

    public CommandLineWriter(String commandName, boolean hidePasswords) {
        this.hidePasswords = hidePasswords;
        builder.append(commandName);
    }

    /**
     * Appends a bare argument (the command's own value); null appends nothing.
     */
    public CommandLineWriter argument(Object value) {
        if (value != null) {
            builder.append(' ').append(quote(value.toString()));
        }
        return this;
    }

    /**
     * Appends "option value" when the value is not null or empty (the parser drops empty words).
     */
    public CommandLineWriter option(String option, Object value) {
        if (value != null && value.toString().length() > 0) {
            builder.append(' ').append(option);
            argument(value);
        }
        return this;
    }

    /**
     * Like option (argument when option is null), with the value hidden on request.
     */
    public CommandLineWriter password(String option, String value) {
        String shown = value != null && value.length() > 0 && hidePasswords ? HIDDEN : value;
        return option == null ? argument(shown) : option(option, shown);
    }

    /**
     * Appends the option once with all values, e.g. "-cp a=1 b=2".
     */
    public CommandLineWriter options(String option, List<?> values) {
        if (values != null && !values.isEmpty()) {
            builder.append(' ').append(option);
            for (Object value : values) {
                argument(value);
            }
        }
        return this;
    }

    public CommandLineWriter flag(String option, boolean present) {
        if (present) {
            builder.append(' ').append(option);
        }
        return this;
    }

    /**
     * Quotes a value so that spaces, ';' and quotes survive the parser. Words made of plain
     * characters are left as they are.
     */
    public static String quote(String value) {
        if (value.length() > 0 && value.matches("[^\\s;'\"\\\\]+")) { //$NON-NLS-1$
            return value;
        }
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
