// Stand-in for the host studio's org.talend.core.model.metadata.builder.database.ExtractMetaDataUtils (JDBC settings).
package org.talend.core.model.metadata.builder.database;

import java.sql.DriverManager;

public class ExtractMetaDataUtils {

    /**
     * The connection timeout in seconds.
     */
    private static final int DB_CONNECTION_TIMEOUT = 15;

    private static final ExtractMetaDataUtils INSTANCE = new ExtractMetaDataUtils();

    public static ExtractMetaDataUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Bounds the time JDBC waits for a database connection.
     */
    public void checkDBConnectionTimeout() {
        DriverManager.setLoginTimeout(DB_CONNECTION_TIMEOUT);
    }
}
