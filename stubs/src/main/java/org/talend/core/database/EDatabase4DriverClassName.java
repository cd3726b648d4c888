// Stand-in for the host studio's org.talend.core.database.EDatabase4DriverClassName (JDBC driver class to database type).
package org.talend.core.database;

import java.util.ArrayList;
import java.util.List;

public enum EDatabase4DriverClassName {
    MYSQL(EDatabaseTypeName.MYSQL, "org.gjt.mm.mysql.Driver"), //$NON-NLS-1$
    MYSQL8(EDatabaseTypeName.MYSQL, "com.mysql.cj.jdbc.Driver"), //$NON-NLS-1$
    MARIADB(EDatabaseTypeName.MYSQL, "org.mariadb.jdbc.Driver"), //$NON-NLS-1$
    ORACLEFORSID(EDatabaseTypeName.ORACLEFORSID, "oracle.jdbc.OracleDriver"), //$NON-NLS-1$
    ORACLESN(EDatabaseTypeName.ORACLESN, "oracle.jdbc.OracleDriver"), //$NON-NLS-1$
    ORACLE_OCI(EDatabaseTypeName.ORACLE_OCI, "oracle.jdbc.OracleDriver"), //$NON-NLS-1$
    ORACLE_CUSTOM(EDatabaseTypeName.ORACLE_CUSTOM, "oracle.jdbc.OracleDriver"), //$NON-NLS-1$
    ORACLE_OLD(EDatabaseTypeName.ORACLEFORSID, "oracle.jdbc.driver.OracleDriver"), //$NON-NLS-1$
    MSSQL(EDatabaseTypeName.MSSQL, "net.sourceforge.jtds.jdbc.Driver"), //$NON-NLS-1$
    MSSQL2(EDatabaseTypeName.MSSQL05_08, "com.microsoft.sqlserver.jdbc.SQLServerDriver"), //$NON-NLS-1$
    H2(EDatabaseTypeName.H2, "org.h2.Driver"), //$NON-NLS-1$
    PSQL(EDatabaseTypeName.PSQL, "org.postgresql.Driver"); //$NON-NLS-1$

    private final EDatabaseTypeName dbType;

    private final String driverClass;

    EDatabase4DriverClassName(EDatabaseTypeName dbType, String driverClass) {
        this.dbType = dbType;
        this.driverClass = driverClass;
    }

    public EDatabaseTypeName getDbType() {
        return dbType;
    }

    public String getDriverClass() {
        return driverClass;
    }

    /**
     * @return the entries of this driver class, in declaration order; empty when the class is unknown
     */
    public static List<EDatabase4DriverClassName> indexOfByDriverClass(String driverClass) {
        List<EDatabase4DriverClassName> found = new ArrayList<EDatabase4DriverClassName>();
        for (EDatabase4DriverClassName entry : values()) {
            if (entry.driverClass.equals(driverClass)) {
                found.add(entry);
            }
        }
        return found;
    }
}
