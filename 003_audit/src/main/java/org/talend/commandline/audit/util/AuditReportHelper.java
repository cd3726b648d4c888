/*
 * Resolves report and SQL resource settings from three property files that are loaded once when
 * the class initialises. getReportPath first tries a database-specific key and then falls back to
 * the base key. Driver class names are mapped to a database type using the first matching driver
 * entry. That type's XML type, or a driver-specific constant name, is then the key for the SQL
 * version lookup.
 */
package org.talend.commandline.audit.util;

import java.util.List;

import org.talend.commandline.audit.datasource.JrxmlResourcesManager;
import org.talend.core.database.EDatabase4DriverClassName;
import org.talend.core.database.EDatabaseTypeName;
import org.talend.utils.properties.PropertiesLoader;
import org.talend.utils.properties.TypedProperties;

public final class AuditReportHelper {

    private static final String KEY_SUB_REPORT_FOLDER = "SUB_REPORT_FOLDER"; //$NON-NLS-1$

    private static final String KEY_SUMMARY_PROJECT = "SUMMARY_PROJECT"; //$NON-NLS-1$

    private static final String KEY_SQL_DDL = "SQL.DDL"; //$NON-NLS-1$

    private static final String KEY_SQL_SCHEMA = "SQL.SCHEMA"; //$NON-NLS-1$

    private static final String KEY_SQL_COMMENT_CHARS = "SQL.DDL.COMMENT_CHARS"; //$NON-NLS-1$

    private static final TypedProperties PROPS_DEFINED_JRXML = PropertiesLoader.getProperties(AuditReportHelper.class,
            "predefined_jrxml.properties"); //$NON-NLS-1$

    private static final TypedProperties PROPS_DEFINED_SQL = PropertiesLoader.getProperties(AuditReportHelper.class,
            "predefined_sql.properties"); //$NON-NLS-1$

    private static final TypedProperties PROPS_DEFINED_SQLVERSION = PropertiesLoader.getProperties(AuditReportHelper.class,
            "predefined_sqlVersion.properties"); //$NON-NLS-1$

    public static final String AUDIT_GENERATE_REPORT_PATH = "audit_generate_report_path"; //$NON-NLS-1$

    public static final String AUDIT_GENERATE_REPORT_STATUS = "audit_generate_report_status"; //$NON-NLS-1$

    public static String getSubReportsPath(EDatabaseTypeName type) {
        return getReportPath(type, PROPS_DEFINED_JRXML, KEY_SUB_REPORT_FOLDER);
    }

    public static String getSummaryReportPath(EDatabaseTypeName type) {
        return getReportPath(type, PROPS_DEFINED_JRXML, KEY_SUMMARY_PROJECT);
    }

    public static String getSqlDDLPath(EDatabaseTypeName type) {
        return getReportPath(type, PROPS_DEFINED_SQL, KEY_SQL_DDL);
    }

    public static String getSqlSchemaPath(EDatabaseTypeName type) {
        return getReportPath(type, PROPS_DEFINED_SQL, KEY_SQL_SCHEMA);
    }

    /**
     * Goes through the same key lookup as the path getters, although the value is a set of comment
     * characters.
     */
    public static String getSqlCommentChars(EDatabaseTypeName type) {
        return getReportPath(type, PROPS_DEFINED_SQL, KEY_SQL_COMMENT_CHARS);
    }

    /**
     * Example: baseKey "SQL.DDL" with product "Foo" tries "SQL.DDL.FOO" first, then "SQL.DDL". If
     * neither key exists the result is null.
     */
    private static String getReportPath(EDatabaseTypeName type, TypedProperties properties, String baseKey) {
        String key = baseKey;
        // Only a non-null type adds the upper-cased product suffix.
        if (type != null) {
            String product = type.getProduct();
            key += '.' + product.toUpperCase();
        }

        String value = null;
        if (properties.containsKey(key)) {
            value = properties.getProperty(key);
        } else if (properties.containsKey(baseKey)) {
            value = properties.getProperty(baseKey);
        }
        // Trimming removes stray whitespace left around the value in the properties file.
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    /**
     * Get earliest EDatabaseTypeName by class name.
     */
    public static EDatabaseTypeName getTypeByClassName(String driverClassName) {
        // A null driver name goes straight to the exception below.
        if (driverClassName != null) {
            List<EDatabase4DriverClassName> dbDriver = EDatabase4DriverClassName.indexOfByDriverClass(driverClassName);
            if (dbDriver != null && !dbDriver.isEmpty()) {
                // Only the first matching entry is used, and any later matches are ignored.
                EDatabaseTypeName dbType = dbDriver.get(0).getDbType();
                if (dbType != null) {
                    return dbType;
                }
            }
        }

        // Reached for a null driver, for no match, or for a match whose database type is null.
        throw new IllegalArgumentException("Don't support the database with driver: " + driverClassName); //$NON-NLS-1$
    }

    /**
     * Returns null when dbType is null, so callers must check the result.
     */
    public static JrxmlResourcesManager createJrxmlResourcesManager(EDatabaseTypeName dbType) {
        if (dbType != null) {
            return new JrxmlResourcesManager(dbType);
        }

        return null;
    }

    public static String getVersionByClassName(String driverClassName) {
        // Throws IllegalArgumentException for an unsupported driver before any key is chosen.
        String key = getTypeByClassName(driverClassName).getXMLType();
        // For these two drivers the enum constant name replaces the database type's XML type as
        // the version key.
        if (EDatabase4DriverClassName.MYSQL8.getDriverClass().equals(driverClassName)) {
            key = EDatabase4DriverClassName.MYSQL8.name();
        } else if (EDatabase4DriverClassName.MARIADB.getDriverClass().equals(driverClassName)) {
            key = EDatabase4DriverClassName.MARIADB.name();
        }
        return PROPS_DEFINED_SQLVERSION.getProperty(key);
    }
}
