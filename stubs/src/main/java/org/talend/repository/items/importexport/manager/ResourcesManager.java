// Stand-in for the host studio's org.talend.repository.items.importexport.manager.ResourcesManager (the files of an import source).
package org.talend.repository.items.importexport.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of an import source (a folder or a zip), as plain files on disk.
 */
public abstract class ResourcesManager {

    private final List<File> files = new ArrayList<File>();

    /**
     * Collects the files under the root: a folder, or an entry (folder) of the zip.
     */
    public abstract void collectPath2Object(Object root) throws Exception;

    /**
     * @return the files collected, in path order
     */
    public List<File> getFiles() {
        return files;
    }

    protected void collectFolder(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collectFolder(child);
            } else {
                files.add(child);
            }
        }
    }
}
