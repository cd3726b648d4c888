// Stand-in for the host studio's migration tool service: this host has no workspace migration tasks.
package org.talend.core.model.migration;

public class MigrationToolService implements IMigrationToolService {

    /**
     * Nothing to do: no workspace migration task is registered in this host.
     */
    @Override
    public void executeWorspaceTasks() {
        // no task
    }
}
