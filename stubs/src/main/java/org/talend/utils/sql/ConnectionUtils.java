// Stand-in for the host studio's org.talend.utils.sql.ConnectionUtils (JDBC connections through a given driver).
package org.talend.utils.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionUtils {

    /**
     * @return a connection opened by the driver
     * @throws SQLException when the driver does not accept the URL or the connection fails
     */
    public static Connection createConnection(String url, Driver driver, Properties props)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        if (driver == null) {
            throw new SQLException("No JDBC driver for " + url); //$NON-NLS-1$
        }
        Connection connection = driver.connect(url, props);
        if (connection == null) {
            throw new SQLException("The driver " + driver.getClass().getName() + " does not accept the URL " + url); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return connection;
    }
}
