// Stand-in for the host studio's org.talend.repository.items.importexport.handlers.model.ImportItem (one item read from an import source).
package org.talend.repository.items.importexport.handlers.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Project;

/**
 * One item version read from an import source, with the project it comes from and what keeps it from being imported.
 */
public class ImportItem {

    private final File file;

    private final List<String> errors = new ArrayList<String>();

    private Item item;

    private Project itemProject;

    private boolean removeProjectStatslog;

    public ImportItem(File file) {
        this.file = file;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * @return the label of the item, or the file name when it could not be read
     */
    public String getItemName() {
        return item == null ? file.getName() : item.getProperty().getLabel();
    }

    /**
     * @return the project the item comes from; null when the source has no project file for it
     */
    public Project getItemProject() {
        return itemProject;
    }

    public void setItemProject(Project itemProject) {
        this.itemProject = itemProject;
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    public void addError(String error) {
        errors.add(error);
    }

    public boolean isRemoveProjectStatslog() {
        return removeProjectStatslog;
    }

    /**
     * @param remove true: a job keeps its own stats and logs settings instead of the importing project's
     */
    public void setRemoveProjectStatslog(boolean remove) {
        this.removeProjectStatslog = remove;
    }
}
