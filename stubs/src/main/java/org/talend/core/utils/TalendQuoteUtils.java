// Stand-in for the host studio's org.talend.core.utils.TalendQuoteUtils (quotes for SQL text).
package org.talend.core.utils;

import org.talend.core.database.EDatabaseTypeName;

public class TalendQuoteUtils {

    /**
     * @return the identifier quote of the database: a back-quote for MySQL, a double quote otherwise
     */
    public static String getQuoteByDBType(EDatabaseTypeName dbType) {
        return dbType == EDatabaseTypeName.MYSQL ? "`" : "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the text between two quote characters
     */
    public static String addQuotes(String text, String quoteChar) {
        return quoteChar + text + quoteChar;
    }
}
