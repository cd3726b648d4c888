// Stand-in for the host studio's org.talend.metadata.managment.utils.MetadataConnectionUtils (database kind checks).
package org.talend.metadata.managment.utils;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class MetadataConnectionUtils {

    /**
     * @return true for a MySQL or MariaDB database
     */
    public static boolean isMysql(DatabaseMetaData metaData) throws SQLException {
        String product = metaData.getDatabaseProductName();
        return product != null && (product.toLowerCase().contains("mysql") || product.toLowerCase().contains("mariadb")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
