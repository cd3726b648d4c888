// Stand-in for the host studio's org.talend.core.database.EDatabaseTypeName (the database types the audit supports).
package org.talend.core.database;

/**
 * A database type: its XML type (the key of driver versions and jars) and its product (the family, e.g. all Oracle
 * connection kinds are ORACLE).
 */
public enum EDatabaseTypeName {
    MYSQL("MYSQL", "MYSQL"), //$NON-NLS-1$ //$NON-NLS-2$
    ORACLE_OCI("ORACLE_OCI", "ORACLE"), //$NON-NLS-1$ //$NON-NLS-2$
    ORACLE_CUSTOM("ORACLE_CUSTOM", "ORACLE"), //$NON-NLS-1$ //$NON-NLS-2$
    ORACLEFORSID("ORACLE_SID", "ORACLE"), //$NON-NLS-1$ //$NON-NLS-2$
    ORACLESN("ORACLE_SERVICE_NAME", "ORACLE"), //$NON-NLS-1$ //$NON-NLS-2$
    MSSQL("SQL_SERVER", "SQL_SERVER"), //$NON-NLS-1$ //$NON-NLS-2$
    MSSQL05_08("MSSQL", "SQL_SERVER"), //$NON-NLS-1$ //$NON-NLS-2$
    H2("H2", "H2"), //$NON-NLS-1$ //$NON-NLS-2$
    PSQL("POSTGRESQL", "POSTGRESQL"); //$NON-NLS-1$ //$NON-NLS-2$

    private final String xmlType;

    private final String product;

    EDatabaseTypeName(String xmlType, String product) {
        this.xmlType = xmlType;
        this.product = product;
    }

    public String getXMLType() {
        return xmlType;
    }

    public String getProduct() {
        return product;
    }
}
