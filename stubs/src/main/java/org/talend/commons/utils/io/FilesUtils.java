// Stand-in for the host studio's org.talend.commons.utils.io.FilesUtils (file helpers: unzip, delete).
package org.talend.commons.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FilesUtils {

    /**
     * Extracts every entry of the zip file into the target folder (entries leaving the folder are refused).
     */
    public static void unzip(String zipFile, String targetDir) throws IOException {
        File target = new File(targetDir).getCanonicalFile();
        try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(target, entry.getName()).getCanonicalFile();
                if (!file.toPath().startsWith(target.toPath())) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName()); //$NON-NLS-1$
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Deletes everything under the folder, and the folder itself when withCurrentFolder is set.
     */
    public static void deleteFolder(File file, boolean withCurrentFolder) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (withCurrentFolder) {
            file.delete();
        }
    }
}
