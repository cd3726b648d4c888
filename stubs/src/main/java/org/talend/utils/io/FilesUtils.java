// Stand-in for the host studio's org.talend.utils.io.FilesUtils (checksum and zip of files).
package org.talend.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FilesUtils {

    /**
     * @return the Adler-32 checksum of the file's bytes
     */
    public static long getChecksumAlder32(File file) throws IOException {
        Adler32 checksum = new Adler32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                checksum.update(buffer, 0, read);
            }
        }
        return checksum.getValue();
    }

    /**
     * Writes a zip file holding the source file (or the files under the source folder, paths relative to it, in name
     * order).
     */
    public static void zip(File source, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (source.isDirectory()) {
                addFolder(zip, source, ""); //$NON-NLS-1$
            } else {
                addFile(zip, source, source.getName());
            }
        }
    }

    private static void addFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addFolder(zip, child, prefix + child.getName() + "/"); //$NON-NLS-1$
            } else {
                addFile(zip, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream zip, File file, String entryName) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        Files.copy(file.toPath(), zip);
        zip.closeEntry();
    }
}
