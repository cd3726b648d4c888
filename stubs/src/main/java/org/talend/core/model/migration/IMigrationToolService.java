// Stand-in for the host studio's org.talend.core.model.migration.IMigrationToolService (migration tasks).
package org.talend.core.model.migration;

import org.talend.core.IService;

public interface IMigrationToolService extends IService {

    /**
     * Runs the workspace migration tasks not yet done.
     */
    void executeWorspaceTasks();
}
