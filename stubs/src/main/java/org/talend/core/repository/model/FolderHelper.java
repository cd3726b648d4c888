// Stand-in for the host studio's org.talend.core.repository.model.FolderHelper (the folders of a project).
package org.talend.core.repository.model;

import java.io.File;

import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;

/**
 * The folders of a project: the sub-folders of its project folder.
 */
public class FolderHelper {

    private final File projectFolder;

    public FolderHelper(File projectFolder) {
        this.projectFolder = projectFolder;
    }

    /**
     * The folder at the given path of the project (for example "process/sub"), with its children not loaded; null
     * when there is no such folder. Its state path is that path.
     */
    public FolderItem getFolder(String path) {
        File folder = new File(projectFolder, path);
        if (!folder.isDirectory()) {
            return null;
        }
        FolderItem item = PropertiesFactory.eINSTANCE.createFolderItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setLabel(folder.getName());
        item.setProperty(property);
        item.getState().setPath(path);
        return item;
    }
}
