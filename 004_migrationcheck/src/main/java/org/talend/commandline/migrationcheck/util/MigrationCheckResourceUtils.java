package org.talend.commandline.migrationcheck.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Finds the files shipped inside this plug-in.
 */
public final class MigrationCheckResourceUtils {

    private static final String PLUGIN_ID = "org.talend.commandline.migrationcheck"; //$NON-NLS-1$

    private MigrationCheckResourceUtils() {
    }

    /**
     * Resolves a path inside this plug-in's bundle to a local file, or null when there is no such file.
     */
    public static File getResourceFile(String relativePath) throws IOException {
        URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(relativePath), null);
        if (url != null) {
            File file = new File(FileLocator.toFileURL(url).getFile());
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
