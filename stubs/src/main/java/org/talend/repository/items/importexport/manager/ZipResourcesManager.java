// Stand-in for the host studio's resources manager of a zip to import from.
package org.talend.repository.items.importexport.manager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The files of a zip to import from: the entries under the given one are unpacked into a temporary folder.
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
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File target = new File(folder, entry.getName()).getCanonicalFile();
            if (entry.isDirectory() || !entry.getName().startsWith(prefix)
                    || !target.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                continue;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = zipFile.getInputStream(entry)) {
                Files.copy(in, target.toPath());
            }
        }
        collectFolder(folder);
    }
}
