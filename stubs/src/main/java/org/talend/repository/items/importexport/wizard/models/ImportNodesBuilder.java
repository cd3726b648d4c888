// Stand-in for the host studio's org.talend.repository.items.importexport.wizard.models.ImportNodesBuilder (all records of an import).
package org.talend.repository.items.importexport.wizard.models;

import java.util.ArrayList;
import java.util.List;

import org.talend.repository.items.importexport.handlers.model.ImportItem;

/**
 * Keeps every record read for an import, including those not chosen for importing.
 */
public class ImportNodesBuilder {

    private final List<ImportItem> records = new ArrayList<ImportItem>();

    public void addItems(List<ImportItem> items) {
        records.addAll(items);
    }

    public List<ImportItem> getAllImportItemRecords() {
        return records;
    }
}
