// Stand-in for the host studio's org.talend.core.ITDQItemService (import, export and status of data-quality items).
package org.talend.core;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;

public interface ITDQItemService extends IService {

    void importItems(File sourceFile, List<Item> items, boolean overwrite, IProgressMonitor monitor);

    void exportItems(File destination, List<Item> items, boolean archive, boolean withDependencies,
            IProgressMonitor monitor);

    void changeItemStatus(String statusCode, Item item) throws PersistenceException;

    /**
     * Runs the data-quality reports given by item name or by report file, in that context (null: the default one).
     */
    void executeReports(List<String> reportNames, List<String> reportFiles, String contextName) throws Exception;
}
