/*
 * Holds one process-wide H2 connection and statement for the migration check data. getInstance
 * returns the shared instance, and createDBCon opens an embedded database file under the given
 * directory and runs the bundled DDL script. getConnection and getStatement hand out the open
 * objects, and closeDBCon releases them. This state is shared by every caller of the singleton, so
 * the getters return null until createDBCon has run.
 */
package org.talend.commandline.migrationcheck.datasource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;

import org.talend.commandline.migrationcheck.util.CheckProjectException;
import org.talend.commandline.migrationcheck.util.MigrationCheckResourceUtils;

public class DatabaseFactory {
    private Connection conn;
    private Statement stmt;

    private static DatabaseFactory dbFactory;

    private DatabaseFactory() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; the instance is created
     * lazily and never replaced.
     */
    public static synchronized DatabaseFactory getInstance() {
        if (dbFactory == null) {
            dbFactory = new DatabaseFactory();
        }

        return dbFactory;
    }

    public void createDBCon(String dataPath) throws CheckProjectException {

        Driver driver;
        final String prex = "jdbc";
        try {
            // Loads the H2 driver reflectively; a missing driver class reaches the caller as a
            // CheckProjectException through the catch below.
            driver = (Driver) Class.forName("org.h2.Driver").newInstance(); //$NON-NLS-1$
            if (!dataPath.endsWith("/") && !dataPath.endsWith("\\\\")) { //$NON-NLS-1$ //$NON-NLS-2$
                dataPath += "/";
            }
            // NON_KEYWORDS=START,END:allow to use these keywords as identifiers
            // h2.AUTO_SERVER=TRUE:able to start a independent server, enable using h2
            String url = prex + ":h2:" + dataPath
                    + "migration_check;NON_KEYWORDS=START,END;AUTO_SERVER=TRUE;lock_timeout=15000"; //$NON-NLS-1$
            // For dataPath "/work/data" the URL becomes jdbc:h2:/work/data/migration_check plus
            // the options above, and H2 waits up to 15000 ms for a lock.
            createConnection(driver, url);
            // Runs the DDL script on every call, so each statement in it also runs against a
            // database that already exists.
            createTablesIfNotExist();
        } catch (Exception sqlExp) {
            throw new CheckProjectException(sqlExp);
        }
    }

    private void createConnection(Driver driver, String url) throws SQLException {
        conn = driver.connect(url, null);
        stmt = conn.createStatement();
    }

    public Connection getConnection() {
        return this.conn;
    }

    public Statement getStatement() {
        return this.stmt;
    }

    /**
     * Create all tables if not exists.
     * 
     * @throws IOException
     * @throws SQLException
     */
    private void createTablesIfNotExist() throws IOException, SQLException {
        String sqlScript = ""; //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
        String filename = "ddl/migration_check.sql"; //$NON-NLS-1$
        String commentChars = "--"; //$NON-NLS-1$

        File file;

        file = MigrationCheckResourceUtils.getResourceFile(filename);

        // Auto-commit is turned off so all DDL is committed together at the end. It is not turned
        // back on, so callers of getConnection get a connection that needs explicit commits.
        conn.setAutoCommit(false);
        Statement prepareStatement = conn.createStatement();

        BufferedReader in;

        in = new BufferedReader(new FileReader(file.getAbsolutePath()));

        String str;
        while ((str = in.readLine()) != null) {
            // Only lines that begin with -- are dropped; an indented comment line stays in the
            // script.
            if (!str.startsWith(commentChars)) {
                sb.append("\n" + str);
            }
        }
        sqlScript = sb.toString();

        // Statements are separated by semicolons; the whitespace-only fragment after the last
        // semicolon is skipped by the check below.
        String sqltable[] = sqlScript.split(";");

        for (String sql : sqltable) {
            if (sql.trim().compareTo("") != 0) //$NON-NLS-1$
            {
                prepareStatement.execute(sql);

            }
        }

        prepareStatement.close();
        in.close();
        conn.commit();
    }

    public void closeDBCon() throws CheckProjectException {
        try {
            if (stmt != null) {
                if (!stmt.isClosed()) {
                    stmt.close();
                }
            }

            if (conn != null) {
                if (!conn.isClosed()) {
                    conn.close();
                }
            }
            // Nulled after closing so a later createDBCon starts fresh and the getters return null
            // in the meantime.
            stmt = null;
            conn = null;
        } catch (SQLException e) {
            throw new CheckProjectException(e);
        }
    }
}
