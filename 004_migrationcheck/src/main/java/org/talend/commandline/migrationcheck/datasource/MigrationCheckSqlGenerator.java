/*
 * Builds SQL text from plain objects by reflection: an INSERT whose table and column names come
 * from properties files loaded once per class, and a SELECT MAX query for the highest value in a
 * column. Table names resolve through the object's simple class name, and column names through the
 * resolved table name. A third file lists fields to leave out of the INSERT.
 */
package org.talend.commandline.migrationcheck.datasource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.talend.commandline.migrationcheck.util.CheckProjectException;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.utils.properties.PropertiesLoader;
import org.talend.utils.properties.TypedProperties;

public class MigrationCheckSqlGenerator {
    public static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final TypedProperties TABLE_MAPPING = PropertiesLoader.getProperties(
            MigrationCheckSqlGenerator.class, "table_mapping.properties");

    private static final TypedProperties FIELD_MAPPING = PropertiesLoader.getProperties(
            MigrationCheckSqlGenerator.class, "field_mapping.properties");

    private static final TypedProperties NO_PRESERVED_FIELD = PropertiesLoader.getProperties(
            MigrationCheckSqlGenerator.class, "no_preserved_field.properties");

    /**
     * Falls back to the simple class name itself when table_mapping has no entry for it.
     */
    public String getTableName(Object object) {
        String className = object.getClass().getSimpleName();
        return TABLE_MAPPING.getProperty(className, className);
    }

    public String addEntityQuery(Object object) throws CheckProjectException {
        StringBuffer addEntity = new StringBuffer();

        addEntity.append("INSERT INTO ");
        String className = object.getClass().getSimpleName();
        String table = getTableName(object);
        try {
            addEntity.append(TalendTextUtils.addQuotes(table));
            addEntity.append("(");
            StringBuffer valuesBf = new StringBuffer();
            valuesBf.append("VALUES(");
            // Only fields declared on the object's own class are considered, not inherited ones.
            // The column list and the value list are built in the same pass, so they stay aligned
            // whatever order reflection returns.
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                String fName = field.getName();
                // Get whether the field need be saved.
                Boolean noNeedSave = NO_PRESERVED_FIELD.getBooleanValue(className + "." + fName);
                if (noNeedSave == null || !noNeedSave) {
                    // Get mapping field name, otherwise trans to upper case.
                    String dbFName = FIELD_MAPPING.getProperty(table + "." + fName, fName.toUpperCase());
                    addEntity.append(TalendTextUtils.addQuotes(dbFName));
                    field.setAccessible(true);
                    Object fieldValue = field.get(object);
                    // Dates are written as single-quoted text in DATE_PATTERN rather than through
                    // toString.
                    if (fieldValue instanceof Date) {
                        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
                        valuesBf.append(TalendQuoteUtils.addQuotes(format.format(fieldValue), "'"));
                    } else {
                        String value = "";
                        // A null field is stored as an empty quoted string, not as SQL NULL.
                        if (fieldValue == null) {
                            value = "";
                        } else {
                            value = String.valueOf(fieldValue);
                        }
                        // Embedded single quotes are doubled, so it's is written as 'it''s'.
                        valuesBf.append(TalendQuoteUtils.addQuotes(value.replace("'", "''"), "'"));
                    }
                    addEntity.append(",");
                    valuesBf.append(",");
                }// end of if
            }// end of for
            // Removes the trailing comma left by the last saved field in both lists.
            addEntity.deleteCharAt(addEntity.length() - 1);
            valuesBf.deleteCharAt(valuesBf.length() - 1);
            addEntity.append(") ");
            valuesBf.append(") ");
            addEntity.append(valuesBf);
        } catch (Exception e) {
            throw new CheckProjectException("Save entity'" + table + "' to database failed");
        }
        return addEntity.toString();
    }

    public String getLastIdQuery(String tableName, String columnName) {
        // Returns null instead of a query when either name is null or empty.
        if (tableName == null || "".equals(tableName) || columnName == null || "".equals(columnName))
            return null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT MAX(");
        buffer.append(columnName);
        buffer.append(") FROM ");
        // Only the table name is quoted and the column name goes in verbatim, so ("TASK","ID")
        // gives SELECT MAX(ID) FROM followed by the quoted TASK.
        buffer.append(TalendTextUtils.addQuotes(tableName));

        return buffer.toString();
    }
}
