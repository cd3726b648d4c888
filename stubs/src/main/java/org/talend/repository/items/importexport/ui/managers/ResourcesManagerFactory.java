// Stand-in for the host studio's org.talend.repository.items.importexport.ui.managers.ResourcesManagerFactory (gives the reader of an import source).
package org.talend.repository.items.importexport.ui.managers;

import java.util.zip.ZipFile;

import org.talend.repository.items.importexport.manager.FileResourcesManager;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.items.importexport.manager.ZipResourcesManager;

/**
 * Gives the reader of a folder or zip to import from.
 */
public class ResourcesManagerFactory {

    private static final ResourcesManagerFactory INSTANCE = new ResourcesManagerFactory();

    public static ResourcesManagerFactory getInstance() {
        return INSTANCE;
    }

    public ResourcesManager createResourcesManager() {
        return new FileResourcesManager();
    }

    public ResourcesManager createResourcesManager(ZipFile zipFile) {
        return new ZipResourcesManager(zipFile);
    }
}
