/*
 * Maps JDBC driver class names to Hibernate dialect class names. getHibernateDialect turns the
 * driver into a database type through AuditReportHelper, then scans the constants in declaration
 * order. It returns the dialect string of the first constant whose type list holds that type.
 */
package org.talend.commandline.audit.datasource;

import org.talend.commandline.audit.util.AuditReportHelper;
import org.talend.core.database.EDatabaseTypeName;

public enum DatabaseHibernateDialects {
    MYSQL("org.hibernate.dialect.MySQLDialect", EDatabaseTypeName.MYSQL),
    MARIADB("org.hibernate.dialect.MySQLDialect", EDatabaseTypeName.MYSQL),
    ORACLE("org.hibernate.dialect.OracleDialect", EDatabaseTypeName.ORACLE_OCI, EDatabaseTypeName.ORACLE_CUSTOM, EDatabaseTypeName.ORACLEFORSID, EDatabaseTypeName.ORACLESN),
    MSSQL("org.hibernate.dialect.SQLServerDialect", EDatabaseTypeName.MSSQL, EDatabaseTypeName.MSSQL05_08),
    H2("org.hibernate.dialect.H2Dialect", EDatabaseTypeName.H2),
    PSQL("org.hibernate.dialect.PostgreSQLDialect", EDatabaseTypeName.PSQL),
    ;
    
    private EDatabaseTypeName[] types;
    
    private String dialectValue;

    public EDatabaseTypeName[] getTypes() {
        return this.types;
    }

    public String getDialectValue() {
        return this.dialectValue;
    }

    DatabaseHibernateDialects(String dialectValue, EDatabaseTypeName... types) {
        this.types = types;
        this.dialectValue = dialectValue;
    }

    /**
     * When no constant lists the driver's type, the result is an empty string.
     * HibernateUtils.createSessionFactory then sets that value as the dialect unchanged. Types
     * that share a constant, such as the four Oracle variants, all resolve to the same dialect.
     */
    public static String getHibernateDialect(final String driverName) {
        EDatabaseTypeName type = AuditReportHelper.getTypeByClassName(driverName);
        for (DatabaseHibernateDialects dhd : DatabaseHibernateDialects.values()) {
            if (dhd.getTypes() != null && dhd.getTypes().length > 0) {
                for (EDatabaseTypeName t: dhd.getTypes()) {
                    if (t == type) {
                        return dhd.getDialectValue();
                    }
                }
            }
        }
        return ""; //$NON-NLS-1$
    }
}
