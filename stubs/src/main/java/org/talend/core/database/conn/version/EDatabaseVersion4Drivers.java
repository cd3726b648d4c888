// Stand-in for the host studio's org.talend.core.database.conn.version.EDatabaseVersion4Drivers (driver jars per database version).
package org.talend.core.database.conn.version;

import java.util.Arrays;
import java.util.List;

import org.talend.core.database.EDatabaseTypeName;

/**
 * The JDBC driver jars of a database version. A version is named by the constant's name; the first version of a type
 * is its default.
 */
public enum EDatabaseVersion4Drivers {
    MYSQL_5(new EDatabaseTypeName[] { EDatabaseTypeName.MYSQL }, "mysql-connector-java-5.1.49.jar"), //$NON-NLS-1$
    MYSQL_8(new EDatabaseTypeName[] { EDatabaseTypeName.MYSQL }, "mysql-connector-j-8.0.33.jar"), //$NON-NLS-1$
    MARIADB(new EDatabaseTypeName[] { EDatabaseTypeName.MYSQL }, "mariadb-java-client-3.3.3.jar"), //$NON-NLS-1$
    ORACLE_19(new EDatabaseTypeName[] { EDatabaseTypeName.ORACLEFORSID, EDatabaseTypeName.ORACLESN,
            EDatabaseTypeName.ORACLE_OCI, EDatabaseTypeName.ORACLE_CUSTOM }, "ojdbc8-19.3.0.0.jar"), //$NON-NLS-1$
    JTDS(new EDatabaseTypeName[] { EDatabaseTypeName.MSSQL, EDatabaseTypeName.MSSQL05_08 }, "jtds-1.3.1.jar"), //$NON-NLS-1$
    MSSQL_PROP(new EDatabaseTypeName[] { EDatabaseTypeName.MSSQL, EDatabaseTypeName.MSSQL05_08 },
            "mssql-jdbc-12.6.1.jre11.jar"), //$NON-NLS-1$
    H2(new EDatabaseTypeName[] { EDatabaseTypeName.H2 }, "h2-2.3.232.jar"), //$NON-NLS-1$
    PSQL(new EDatabaseTypeName[] { EDatabaseTypeName.PSQL }, "postgresql-42.7.3.jar"); //$NON-NLS-1$

    private final EDatabaseTypeName[] types;

    private final List<String> drivers;

    EDatabaseVersion4Drivers(EDatabaseTypeName[] types, String... drivers) {
        this.types = types;
        this.drivers = Arrays.asList(drivers);
    }

    /**
     * @param dbXmlType the database's XML type
     * @param version a version name, or null for the type's default version
     * @return the driver jar names, null when the type or version is unknown
     */
    public static List<String> getDrivers(String dbXmlType, String version) {
        for (EDatabaseVersion4Drivers entry : values()) {
            if (version != null && !entry.name().equals(version)) {
                continue;
            }
            for (EDatabaseTypeName type : entry.types) {
                if (type.getXMLType().equals(dbXmlType)) {
                    return entry.drivers;
                }
            }
        }
        return null;
    }
}
