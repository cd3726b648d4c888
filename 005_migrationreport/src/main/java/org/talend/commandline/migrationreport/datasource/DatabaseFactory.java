/*
 * Holds one shared H2 database connection and uses it to build the version views that the report
 * queries. createDBCon opens the migration_check database inside the data folder.
 * createViewsForLatestMigrationCheck then runs a bundled SQL script with its placeholders filled
 * in, once for the from-version view and once for the to-version view, and commits. closeDBCon
 * releases the connection. The connection and statement live in a single instance, so every caller
 * of getInstance shares them, and calls must follow that order because conn is null before
 * createDBCon and after closeDBCon.
 */
package org.talend.commandline.migrationreport.datasource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.talend.commandline.migrationreport.util.GenerateReportResourceUtils;
import org.talend.commandline.migrationreport.util.MigrationReportException;
import org.talend.core.model.utils.TalendTextUtils;

public class DatabaseFactory {

    private Connection conn;

    private Statement stmt;

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * produce one instance.
     */
    private static DatabaseFactory dbFactory = null;

    private DatabaseFactory() {
    }

    public static synchronized DatabaseFactory getInstance() {
        if (dbFactory == null) {
            dbFactory = new DatabaseFactory();
        }
        return dbFactory;
    }

    public void createDBCon(String dataPath) throws MigrationReportException {
        try {
            Driver driver = (Driver) Class.forName("org.h2.Driver").newInstance();
            // A missing trailing slash is added, so "/data" becomes the database
            // "/data/migration_check". NON_KEYWORDS lets START and END be used as identifiers,
            // AUTO_SERVER lets other processes open the same file, and lock_timeout waits 15000 ms
            // for locks.
            if (!(dataPath.endsWith("/") || dataPath.endsWith("\\\\"))) {
                dataPath += "/";
            }
            String url = "jdbc:h2:" + dataPath + "migration_check;NON_KEYWORDS=START,END;AUTO_SERVER=TRUE;lock_timeout=15000"; //$NON-NLS-1$

            createConnection(driver, url);

        } catch (Exception sqlExp) {
            throw new MigrationReportException(sqlExp);
        }

    }

    private void createConnection(Driver driver, String url) throws SQLException {
        conn = driver.connect(url, null);
        // The statement opened here is what getStatement returns and what closeDBCon closes.
        stmt = conn.createStatement();
    }

    public Connection getConnection() {
        return conn;
    }

    public Statement getStatement() {
        return stmt;
    }

    public void createViewsForLatestMigrationCheck(String fromVersion, String toVersion, final List<String> projectList)
            throws IOException, SQLException {
        // Builds a SQL list of quoted projects for the %project_list% placeholder: ["A","B"] gives
        // "('A','B')", and an empty list gives "()".
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (int i = 0; i < projectList.size(); i++) {
            String project = projectList.get(i);
            buffer.append(toSqlLiteral(project));
            if (i < projectList.size() - 1) {
                buffer.append(",");
            }
        }
        buffer.append(")");
        String projects = buffer.toString();

        String f_version = null;

        // Non-blank versions are quoted as literals. A null or blank version makes createView drop
        // the view instead of creating it.
        if (fromVersion != null && !"".equals(fromVersion.trim())) {
            f_version = toSqlLiteral(fromVersion);
        }
        createView(f_version, TalendTextUtils.addQuotes("from_version"), projects);

        String t_version = null;
        if (toVersion != null && !"".equals(toVersion.trim())) {
            t_version = toSqlLiteral(toVersion);
        }
        createView(t_version, TalendTextUtils.addQuotes("to_version"), projects);
        // A single commit follows both views, so the from-version and to-version views become
        // visible together.
        conn.commit();
    }

    private static String toSqlLiteral(String value) {
        // Single quotes are doubled, so O'Neil becomes 'O''Neil'.
        return "'" + value.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * For a non-null version, lines starting with "--" are dropped and the script is split on ";".
     * In each piece, %view_name%, %version% and %project_list% are replaced, and non-blank pieces
     * are executed in file order. A null version only drops the view. The reader and statement are
     * closed in finally blocks.
     */
    private void createView(String version, String viewName, String projects) throws IOException, SQLException {
        String sqlScript = ""; //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
        String filename = "ddl/latest_views.sql"; //$NON-NLS-1$
        String commentChars = "--"; //$NON-NLS-1$
        File file = GenerateReportResourceUtils.getResourceFile(filename);
        Statement prepareStatement = conn.createStatement();
        try {
            if (version != null) {
                String str;
                BufferedReader in;
                in = new BufferedReader(new FileReader(file.getAbsolutePath()));
                try {
                    while ((str = in.readLine()) != null) {
                        if (!str.startsWith(commentChars)) {
                            sb.append("\n" + str); //$NON-NLS-1$
                        }
                    }
                    sqlScript = sb.toString();
                    String[] sqltable = sqlScript.split(";"); //$NON-NLS-1$
                    for (String sql : sqltable) {
                        if (sql.indexOf("%view_name%") != -1) { //$NON-NLS-1$
                            sql = sql.replace("%view_name%", viewName); //$NON-NLS-1$
                        }
                        if (sql.indexOf("%version%") != -1) {
                            sql = sql.replace("%version%", version); //$NON-NLS-1$
                        }

                        if (sql.indexOf("%project_list%") != -1) {
                            sql = sql.replace("%project_list%", projects); //$NON-NLS-1$
                        }
                        if (sql.trim().compareTo("") != 0) { //$NON-NLS-1$
                            prepareStatement.execute(sql);
                        }
                    }
                } finally {
                    in.close();
                }
            } else {
                // to drop the old
                prepareStatement.execute("DROP VIEW IF EXISTS " + viewName);
            }
        } finally {
            prepareStatement.close();
        }
    }

    /**
     * The fields are nulled after closing, so a second call finds nothing to close and does
     * nothing.
     */
    public void closeDBCon() throws MigrationReportException {
        try {
            if (stmt != null && !stmt.isClosed()) {
                stmt.close();
            }
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
            stmt = null;
            conn = null;
        } catch (SQLException e) {
            throw new MigrationReportException(e);
        }
    }
}
