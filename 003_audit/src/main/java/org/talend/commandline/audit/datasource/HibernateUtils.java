/*
 * Sets up and serves an audit database through Hibernate. init stores the connection settings and
 * loads the JDBC driver from jars fetched into a project temp folder. It rejects a database that
 * holds non-audit tables, runs a bundled DDL script when the AUDIT table cannot be queried, and
 * builds the shared SessionFactory. Each add, getAll, update, delete and retrieveObjectByName call
 * opens a fresh JDBC connection from the stored settings and wraps it in a session from that
 * factory. Both are closed in finally, so init must come first. close shuts the factory and
 * deregisters every cached driver.
 */
package org.talend.commandline.audit.datasource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Expression;
import org.talend.commandline.audit.CommandlineAuditPlugin;
import org.talend.commandline.audit.i18n.Messages;
import org.talend.commandline.audit.model.AuditBasicTableType;
import org.talend.commandline.audit.util.AuditReportHelper;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.ILibraryManagerService;
import org.talend.core.database.EDatabaseTypeName;
import org.talend.core.database.conn.version.EDatabaseVersion4Drivers;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.database.ExtractMetaDataUtils;
import org.talend.core.model.metadata.builder.database.HotClassLoader;
import org.talend.core.model.metadata.builder.database.JDBCDriverLoader;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.metadata.managment.utils.MetadataConnectionUtils;
import org.talend.repository.ProjectManager;
import org.talend.utils.sql.ConnectionUtils;

public final class HibernateUtils {
    
    public static final String HIBERNATE_CFG_XML = "audit.hibernate.cfg.xml"; //$NON-NLS-1$

    /**
     * Stays null until init has run, and getSession then returns null.
     */
    private static SessionFactory sessionFactory;

    private static String dbUrl;

    private static String dbDriver;

    /**
     * Read by getDriver when it picks the driver jars, so it has to be set before init to take
     * effect there.
     */
    public static String dbVersion;

    private static String dbUsername;

    private static String dbPassword;

    /**
     * Keyed by driver class name and holding only non-null drivers, so a failed load is retried on
     * the next call. close empties it.
     */
    private static Map<String, Driver> mapDriverClassToDriver = new HashMap<String, Driver>();

    /**
     * Prefers the config file as it resolves on disk inside the running plugin's bundle. If the
     * plugin is not running, the entry is absent, resolving throws IOException or the file is
     * missing, configure(name) loads the same resource name from the classpath instead.
     */
    private static Configuration getConfiguration(String driver) {
        Configuration cfg = new Configuration();
        boolean useConfig = false;
        //Check for the config-file existence
        CommandlineAuditPlugin caPlugin = CommandlineAuditPlugin.getDefault();
        if (caPlugin != null) {
            URL cfgURL = caPlugin.getBundle().getEntry(HIBERNATE_CFG_XML);
            if (cfgURL != null) {
                try {
                    cfgURL = FileLocator.resolve(cfgURL);
                    if (cfgURL != null) {
                        File cfgFile = new File(cfgURL.getFile());
                        if (cfgFile.exists()) {
                            cfg = cfg.configure(cfgFile);                            
                            useConfig = true;
                        }
                    }
                } catch (IOException e) {
                    //Use default one from jar
                }
            }
        }

        if (!useConfig) {
            cfg = cfg.configure(HIBERNATE_CFG_XML); // hibernate config xml file name
        }
        
        return cfg;
    }

    /**
     * Falls back to the working directory when the current project has no physical project, and
     * reports a lookup failure without stopping. Either way it adds "/audit", creates the folder
     * if needed and ends the path with "/", so getDriver can append jar names directly, as in
     * "<project>/temp/audit/" + jar.
     */
    private static String getTempLibPath() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        String tmpFolder = System.getProperty("user.dir");
        try {
            IProject physProject = ResourceUtils.getProject(project);
            if (physProject != null) {
                tmpFolder = physProject.getFolder("temp").getLocation().toPortableString();
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        tmpFolder = tmpFolder + "/audit"; //$NON-NLS-1$

        File file = new File(tmpFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return tmpFolder + "/"; //$NON-NLS-1$
    }

    /**
     * Returns null when no jar name is given or the jar exists under configuration/lib/java of the
     * working directory, creating that folder as a side effect. Otherwise it returns the expected
     * path followed by " not found", which getDriver uses as the exception message.
     */
    private static String getLostJarMessage(String jarName) {
        if (jarName == null) {
            return null;
        }
        String libFolder = System.getProperty("user.dir") + File.separator + "configuration" + File.separator + "lib" + File.separator + "java";  //$NON-NLS-1$
        File file = new File(libFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        File jarFile = new File(libFolder + File.separator + jarName);
        if (jarFile.exists()) {
            return null;
        }
        return jarFile.getPath() + " not found";
    }

    /**
     * The settings are stored first because getDriver and the per-call helpers read them.
     * checkAuditDB throws before any table is created when foreign tables are present or the tables
     * cannot be listed. A failure while probing or creating tables is only printed, and the session
     * factory is still built.
     */
    public static void init(String url, String driver, String username, String password) throws BusinessException {
        HibernateUtils.dbUrl = url;
        HibernateUtils.dbUsername = username;
        HibernateUtils.dbPassword = password;
        HibernateUtils.dbDriver = driver;
        // The dialect is only passed on to isNotExistsTable here; createSessionFactory works it
        // out again.
        String dialectName = DatabaseHibernateDialects.getHibernateDialect(driver);
        // Loading the driver here fills the cache, so the createConnection calls made by
        // checkAuditDB and the table helpers reuse it.
        Driver loadDriver = getDriver(driver);
        checkAuditDB(url, username, password, driver, loadDriver);
        try {
            isNotExistsTable(url, dialectName, username, password, driver, loadDriver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sessionFactory = createSessionFactory(driver);
    }
    
    /**
     * Each call builds a new factory from the current configuration; only init keeps the result in
     * the static field.
     */
    public static SessionFactory createSessionFactory(String driver) {
        Configuration conf = getConfiguration(driver);
        String dialectName = DatabaseHibernateDialects.getHibernateDialect(driver);
        Properties props = conf.getProperties();
        // the dialect of the selected driver overrides the one from the config file
        props.put("hibernate.dialect", dialectName);
        conf.addProperties(props);
        return conf.buildSessionFactory();
    }

    /**
     * Null arguments become empty strings, and the driver comes from getDriver's cache when
     * possible. Reflection and SQL failures are printed rather than thrown, so the result can be
     * null. getSession(Connection) handles that case by falling back to a factory-managed
     * connection.
     */
    public static Connection createConnection(String driverClassName, String connectionUrl, String userName, String password) throws BusinessException {
        Driver driver = getDriver(driverClassName == null ? "" : driverClassName);
        Properties props = new Properties();
        props.setProperty("password", password == null ? "" : password); //$NON-NLS-1$ //$NON-NLS-2$
        props.setProperty("user", userName == null ? "" : userName); // $NON-NLS-1$ //$NON-NLS-2$
        
        Connection sqlConn = null;
        try {
            sqlConn = ConnectionUtils.createConnection(connectionUrl == null ? "" : connectionUrl, driver, props); //$NON-NLS-1$
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sqlConn;
    }

    /**
     * A cache hit returns at once. Otherwise the type comes from the class name, and the version
     * from dbVersion or, when that is null, from the class name. The driver jars listed for that
     * pair are fetched into the temp folder and loaded through a hot class loader.
     */
    public static Driver getDriver(String driver) throws BusinessException {
        Driver loadDriver = null;
        if (mapDriverClassToDriver.containsKey(driver)) {
            loadDriver = mapDriverClassToDriver.get(driver);
            if (loadDriver != null) {
                return loadDriver;
            }
        }
        ExtractMetaDataUtils.getInstance().checkDBConnectionTimeout();
        JDBCDriverLoader loader = new JDBCDriverLoader();
        String type = AuditReportHelper.getTypeByClassName(driver).getXMLType();
        String version = getDbVersion();
        if (version == null) {
            version = AuditReportHelper.getVersionByClassName(driver);
        }

        List<String> jarPathList = new ArrayList<String>();
        ILibraryManagerService libraryManagerService = (ILibraryManagerService) GlobalServiceRegister.getDefault().getService(
                ILibraryManagerService.class);
        String jarName = null;
        if (libraryManagerService != null) {
            // With no jar list, or no library service, the loader gets an empty path array.
            List<String> driverNames = EDatabaseVersion4Drivers.getDrivers(type, version);
            if (driverNames != null) {
                // Only the first listed jar is checked for the missing-jar message.
                jarName = driverNames.get(0);
                // The jars are fetched into the same folder that the path list below is built
                // from, so the loader finds them there.
                libraryManagerService.retrieve(driverNames, getTempLibPath(), new IProgressMonitor[] { new NullProgressMonitor()});
                for (String jar : driverNames) {
                    jarPathList.add(getTempLibPath() + jar);
                }
            }
        }

        String[] driverJarPath = jarPathList.toArray(new String[0]);
        HotClassLoader hcLoader = loader.getHotClassLoader(driverJarPath, type, version);
        try {
            loadDriver = loader.getDriver(hcLoader, driverJarPath, driver, type, version);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException becomes a BusinessException, naming the missing jar when it
            // is absent. Instantiation and access failures are only printed, leaving the result
            // null and uncached.
            if (getLostJarMessage(jarName) != null) {
                throw new BusinessException(getLostJarMessage(jarName), e);
            } else {
                throw new BusinessException(e);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (loadDriver != null) {
            mapDriverClassToDriver.put(driver, loadDriver);
        }
        return loadDriver;
    }
    
    /**
     * Lists every table of type TABLE visible to the user. Any name not among the audit table
     * names aborts with a BusinessException that lists the extra names.
     */
    private static void checkAuditDB(String url, String userName, String password, String driverClassName, Driver loadDriver) throws BusinessException {
        Connection conn = null;
        DatabaseMetaData metaData;
        ResultSet resultSet;
        try {
            // the audit database must not contain tables other than the audit ones
            conn = createConnection(driverClassName, url, userName, password);

            metaData = conn.getMetaData();
            String schemaPattern = "%"; //$NON-NLS-1$
            String tableNamePattern = "%"; //$NON-NLS-1$
            String[] types = { "TABLE" }; //$NON-NLS-1$
            if ("Oracle".equalsIgnoreCase(metaData.getDatabaseProductName())) {
                // Oracle keeps unquoted identifiers in upper case, so the schema is narrowed to
                // the user's own, upper-cased. A predefined schema path for the type takes
                // precedence over both this and "%".
                schemaPattern = userName.toUpperCase();
            }
            EDatabaseTypeName dbType = AuditReportHelper.getTypeByClassName(driverClassName);
            String predefinedSchema = AuditReportHelper.getSqlSchemaPath(dbType);
            if (predefinedSchema != null) {
                schemaPattern = predefinedSchema;
            }
            List<String> unwantedTableNames = new ArrayList<>();
            String catalog = null;
            boolean isMysql = MetadataConnectionUtils.isMysql(metaData);
            if (isMysql) {
                // For MySQL the search is limited to the connection's current catalog, so tables
                // in other databases on the server are ignored.
                catalog = conn.getCatalog();
            }
            resultSet = metaData.getTables(catalog, schemaPattern, tableNamePattern, types);
            List<String> auditTableNames = AuditBasicTableType.SequenceType.getAllTableNames();
            boolean canDoAudit = true;
            while (resultSet.next()) {
                // Column 3 of the JDBC getTables result is TABLE_NAME.
                String tableName = resultSet.getString(3);
                if (tableName != null) {
                    if (!auditTableNames.contains(tableName)) {
                        canDoAudit = false;
                        unwantedTableNames.add(tableName);
                    }
                }
            }
            if (!canDoAudit) {
                StringBuffer buffer = new StringBuffer();
                // The comma after the last name is removed, so extra tables FOO and BAR give
                // "FOO,BAR".
                for (int i = 0; i < unwantedTableNames.size(); i ++) {
                    buffer.append(unwantedTableNames.get(i)).append(',');
                    if (i == unwantedTableNames.size() - 1) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                }
                throw new BusinessException(Messages.getString("HibernateUtils.auditDBIsNotUsable", buffer.toString()));
            }
        } catch(SQLException e) {
            throw new BusinessException(e);
        } catch(BusinessException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * Probes for the AUDIT table by selecting its AUDIT_ID column. Any SQLException counts as the
     * table being absent and triggers createTables.
     */
    public static void isNotExistsTable(String url, String dialectName, String userName, String password, String driverClassName, Driver loadDriver) throws Exception {
        Connection conn = createConnection(driverClassName, url, userName, password);

        EDatabaseTypeName dbType = AuditReportHelper.getTypeByClassName(driverClassName);
        String quoteChar = TalendTextUtils.getQuoteByDBType(dbType);
        boolean exists = true;
        Statement sqlStatement = conn.createStatement();
        try {
            String predefinedSchema = AuditReportHelper.getSqlSchemaPath(dbType);
            if (predefinedSchema != null) {
                // With schema S and quote character q, the text is SELECT qAUDIT_IDq FROM
                // qSq.q<table>q. The unqualified branch leaves the column unquoted.
                sqlStatement.execute("SELECT "+ quoteChar +"AUDIT_ID" + quoteChar+ " FROM " + quoteChar + predefinedSchema + quoteChar +"." + quoteChar +  AuditBasicTableType.SequenceType.AUDIT.getTableName()  + quoteChar );
            } else {
                sqlStatement.execute("SELECT AUDIT_ID FROM " + quoteChar + AuditBasicTableType.SequenceType.AUDIT.getTableName() + quoteChar);
            }
        }catch (SQLException sqle) {
            exists = false;
        } finally {
            if (sqlStatement != null) {
                sqlStatement.close();
            }
        }

        // The probe connection is closed before createTables opens a connection of its own.
        conn.close();

        if (!exists) {
            createTables(driverClassName, url, userName, password, loadDriver);
        }
    }

    /**
     * Runs the type's DDL script from the audit bundle as a single transaction with auto-commit
     * off. A statement that fails is printed and skipped, and the rest still run before the one
     * commit. Setup failures are printed, not thrown.
     */
    public static void createTables(String driverName, String url, String userName, String password, Driver loadDriver) {
        StringBuilder sb = new StringBuilder();

        EDatabaseTypeName dbType = AuditReportHelper.getTypeByClassName(driverName);
        Connection connection = null;
        Statement statement = null;
        BufferedReader reader = null;
        try {
            String filename = AuditReportHelper.getSqlDDLPath(dbType);
            String commentChars = AuditReportHelper.getSqlCommentChars(dbType);
            URL sqlUrl = FileLocator.toFileURL(FileLocator.find(Platform.getBundle("org.talend.commandline.audit"), new Path(filename), null)); //$NON-NLS-1$
            // The file part of the URL is percent-decoded, so an escaped character such as %20 in
            // the install path becomes a space before File opens it.
            String decodedPath = URLDecoder.decode(sqlUrl.getFile(), "UTF-8"); //$NON-NLS-1$
            File file = new File(decodedPath);

            connection = createConnection(driverName, url, userName, password);
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            String line;
            reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
            while ((line = reader.readLine()) != null) {
                // Only lines that begin with the comment marker are dropped; a comment after code
                // on the same line is kept.
                if (!line.startsWith(commentChars)) {
                    sb.append("\n" + line); //$NON-NLS-1$
                }
            }
            String sqlScript = sb.toString();
            // Splitting on ';' turns "CREATE A(...);\nCREATE B(...);\n" into three parts, and the
            // check below skips the blank third one.
            String[] sqlParts = sqlScript.split(";");  //$NON-NLS-1$
            for (String sql : sqlParts) {
                if ((sql.trim()).compareTo("") != 0) { //$NON-NLS-1$
                    try {
                        statement.execute(sql);
                    } catch (SQLException sqlException) {
                        sqlException.printStackTrace();
                    }
                }
            }
            connection.commit();
        } catch (IOException | SQLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException | SQLException e) {
                e.printStackTrace();
            }
            closeConnection(connection);
        }
    }

    /**
     * Errors while deregistering are ignored, but the cache is always cleared so the next
     * getDriver loads again. The sessionFactory field keeps its closed instance.
     */
    public static void close() {
        if (sessionFactory != null) {
            sessionFactory.close();
        }
        try {
            Iterator<String> iterator = mapDriverClassToDriver.keySet().iterator();
            String driverClass = "";
            while (iterator.hasNext()) {
                driverClass = iterator.next();
                DriverManager.deregisterDriver(mapDriverClassToDriver.get(driverClass));
            }
        } catch (Exception e) {

        } finally {
            mapDriverClassToDriver.clear();
        }
    }

    /**
     * Opens its own connection from the values stored by init and releases both the session and
     * the connection whether or not the save succeeds.
     */
    public static void add(Object entity) throws BusinessException {
        Connection conn = createConnection(HibernateUtils.dbDriver, HibernateUtils.dbUrl, HibernateUtils.dbUsername, HibernateUtils.dbPassword);
        Session session = null;
        try {
            session = getSession(conn);
            add(entity, session);
        } finally {
            closeSession(session);
            closeConnection(conn);
        }
    }

    /**
     * The caller owns the session. The explicit flush is needed because these sessions use
     * FlushMode.NEVER, so commit alone would not write the change.
     */
    public static void add(Object entity, Session session) {
        Transaction tx = session.beginTransaction();
        session.saveOrUpdate(entity);
        session.flush();
        tx.commit();
    }

    public static Session getSession() {
        return getSession(true);
    }

    /**
     * FlushMode.NEVER means nothing is written until flush is called; update, delete and
     * closeSession all do so.
     */
    private static Session getSession(boolean firstTry) {
        if (sessionFactory != null) {
            Session openSession = sessionFactory.openSession();
            openSession.setFlushMode(FlushMode.NEVER);
            return openSession;
        } else {
            return null;
        }
    }

    /**
     * A non-null connection is used by the session but stays owned by the caller, who closes it. A
     * null connection, such as a failed createConnection, makes the session take one from the
     * factory configuration.
     */
    public static Session getSession(Connection conn) {
        if (sessionFactory != null) {
            if (conn == null) {
                return getSession(true);
            } else {
                Session openSession = sessionFactory.openSession(conn);
                openSession.setFlushMode(FlushMode.NEVER);
                return openSession;
            }
        } else {
            return null;
        }
    }

    /**
     * A Criteria with no restrictions returns every mapped row of the class, and the list is
     * loaded before finally closes the session.
     */
    public static List<Object> getAll(Class clazz) throws BusinessException {
        Connection conn = createConnection(HibernateUtils.dbDriver, HibernateUtils.dbUrl, HibernateUtils.dbUsername, HibernateUtils.dbPassword);
        Session session = getSession(conn);
        try {
            Criteria createCriteria = session.createCriteria(clazz);
            return (List<Object>) createCriteria.list();
        } finally {
            closeSession(session);
            closeConnection(conn);
        }
    }

    /**
     * Neither update nor delete rolls back on failure; closing the session in finally ends the
     * work either way.
     */
    public static void update(Object entity) throws BusinessException {
        Session session = null;
        Transaction tx = null;
        Connection conn = createConnection(HibernateUtils.dbDriver, HibernateUtils.dbUrl, HibernateUtils.dbUsername, HibernateUtils.dbPassword);
        try {
            session = getSession(conn);
            tx = session.beginTransaction();
            session.update(entity);
            session.flush();
            tx.commit();
        } finally {
            closeSession(session);
            closeConnection(conn);
        }
    }

    public static void delete(Object entity) throws BusinessException {
        Session session = null;
        Transaction tx = null;
        Connection conn = createConnection(HibernateUtils.dbDriver, HibernateUtils.dbUrl, HibernateUtils.dbUsername, HibernateUtils.dbPassword);
        try {
            session = getSession(conn);
            tx = session.beginTransaction();
            session.delete(entity);
            session.flush();
            tx.commit();
        } finally {
            closeSession(session);
            closeConnection(conn);
        }
    }

    /**
     * Matches the property named by criteria for equality. Exactly one row must match; none or
     * several throw a BusinessException.
     */
    public static Object retrieveObjectByName(Class clazz, String criteria, Object value) throws BusinessException {
        Connection conn = createConnection(HibernateUtils.dbDriver, HibernateUtils.dbUrl, HibernateUtils.dbUsername, HibernateUtils.dbPassword);
        Session session = getSession(conn);
        try {
            Criteria createCriteria = session.createCriteria(clazz);
            createCriteria.add(Expression.eq(criteria, value));
            List list = createCriteria.list();
            if (list.isEmpty()) {
                throw new BusinessException("item not found");
            } else if (list.size() > 1) {
                throw new BusinessException("More than one item");
            }
            return list.get(0);
        } finally {
            closeSession(session);
            closeConnection(conn);
        }
    }
    

    /**
     * The flush runs before close so that pending changes reach the database despite
     * FlushMode.NEVER.
     */
    public static void closeSession(Session session) {
        if (session != null) {
            session.flush();
            session.clear();
            session.disconnect();
            session.close();
        }
    }
    
    /**
     * Accepts null, and a failure to close is printed rather than thrown.
     */
    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static SessionFactory getSessionFactory() {
    	return sessionFactory;
    }

    /**
     * Null unless setDbVersion was called; getDriver then takes the version from the driver class
     * name.
     */
    public static String getDbVersion() {
        return HibernateUtils.dbVersion;
    }
    
    public static void setDbVersion(String version) {
        HibernateUtils.dbVersion = version;
    }

}
