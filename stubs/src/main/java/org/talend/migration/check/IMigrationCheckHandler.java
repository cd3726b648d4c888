// Stand-in for the host studio's org.talend.migration.check.IMigrationCheckHandler (checks the items of one type).
package org.talend.migration.check;

import java.util.List;

public interface IMigrationCheckHandler {

    /**
     * @param type the repository type checked, e.g. "PROCESS"
     */
    void setType(String type);

    void setName(String name);

    List<MigrateItemInfo> checkMigration() throws Exception;
}
