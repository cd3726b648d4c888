// Stand-in for the host studio's resources manager of a zip to import from.
package org.talend.repository.items.importexport.manager;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.talend.commons.utils.io.FilesUtils;

/**
 * The files of a zip to import from: the zip is unpacked into a temporary folder and the files under the given entry
 * are collected.
 */
public class ZipResourcesManager extends ResourcesManager {

    private final ZipFile zipFile;

    public ZipResourcesManager(ZipFile zipFile) {
        this.zipFile = zipFile;
    }

    @Override
    public void collectPath2Object(Object root) throws Exception {
        String prefix = ((ZipEntry) root).getName().replaceFirst("^/+", ""); //$NON-NLS-1$ //$NON-NLS-2$
        File folder = Files.createTempDirectory("importzip").toFile(); //$NON-NLS-1$
        FilesUtils.unzip(zipFile.getName(), folder.getPath());
        collectFolder(new File(folder, prefix));
    }
}
