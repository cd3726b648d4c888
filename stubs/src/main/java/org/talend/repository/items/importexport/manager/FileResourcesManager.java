// Stand-in for the host studio's resources manager of a folder to import from.
package org.talend.repository.items.importexport.manager;

import java.io.File;

/**
 * The files of a folder to import from.
 */
public class FileResourcesManager extends ResourcesManager {

    @Override
    public void collectPath2Object(Object root) {
        collectFolder((File) root);
    }
}
