// Stand-in for the host studio's library manager service: takes jars from the class path (no artifact repository).
package org.talend.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Copies each jar asked for from the class path into the folder: the class-path jar of that file name, or else one of
 * the same artifact in another version (e.g. "h2-2.2.224.jar" for "h2-2.3.232.jar").
 */
public class LibraryManagerService implements ILibraryManagerService {

    @Override
    public boolean retrieve(List<String> jarNames, String pathToStore, IProgressMonitor... monitors) {
        boolean all = true;
        for (String jarName : jarNames) {
            File jar = findOnClassPath(jarName);
            if (jar == null) {
                all = false;
                continue;
            }
            try {
                File target = new File(pathToStore, jarName);
                target.getParentFile().mkdirs();
                Files.copy(jar.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                ExceptionHandler.process(e);
                all = false;
            }
        }
        return all;
    }

    private static File findOnClassPath(String jarName) {
        String artifact = artifactOf(jarName);
        File sameArtifact = null;
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) { //$NON-NLS-1$ //$NON-NLS-2$
            File file = new File(entry);
            if (!file.isFile()) {
                continue;
            }
            if (file.getName().equals(jarName)) {
                return file;
            }
            if (sameArtifact == null && artifactOf(file.getName()).equals(artifact)) {
                sameArtifact = file;
            }
        }
        return sameArtifact;
    }

    /**
     * @return the jar name without its version: "h2-2.3.232.jar" gives "h2"
     */
    private static String artifactOf(String jarName) {
        return jarName.replaceFirst("-\\d.*$", "").replaceFirst("\\.jar$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
