// Stand-in for the host studio's org.talend.core.model.utils.TalendTextUtils (quoting of identifiers).
package org.talend.core.model.utils;

import org.talend.core.database.EDatabaseTypeName;

/**
 * Quoting of SQL identifiers.
 */
public class TalendTextUtils {

    private static final String QUOTE = "\""; //$NON-NLS-1$

    /**
     * The text in double quotes, as a quoted SQL identifier; for example {@code T} gives {@code "T"}.
     */
    public static String addQuotes(String text) {
        return QUOTE + text + QUOTE;
    }

    /**
     * The identifier quote of a database: a back-quote for MySQL, a double quote otherwise.
     */
    public static String getQuoteByDBType(EDatabaseTypeName dbType) {
        return dbType == EDatabaseTypeName.MYSQL ? "`" : QUOTE; //$NON-NLS-1$
    }
}
