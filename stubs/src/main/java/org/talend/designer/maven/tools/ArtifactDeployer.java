// Stand-in for the host studio's artifact repository client (publishes built jobs to a Maven repository).
package org.talend.designer.maven.tools;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Publishes a file to a Maven repository given as a <code>file:</code> URL (a folder), in the Maven layout
 * <code>GROUP/ARTIFACT/VERSION/ARTIFACT-VERSION.EXT</code> with a POM beside it. Repositories behind other URLs (an
 * artifact repository server) are not available to this installation.
 */
public class ArtifactDeployer {

    /**
     * @return the published file
     */
    public static File deploy(File file, String repositoryUrl, String groupId, String artifactId, String version,
            String extension) throws IOException {
        URI uri;
        try {
            uri = URI.create(repositoryUrl.trim());
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a repository URL: " + repositoryUrl, e); //$NON-NLS-1$
        }
        if (!"file".equalsIgnoreCase(uri.getScheme())) { //$NON-NLS-1$
            throw new IOException("Cannot connect to the artifact repository " + repositoryUrl //$NON-NLS-1$
                    + ": only file: repositories are available to this installation"); //$NON-NLS-1$
        }
        File folder = new File(new File(new File(new File(uri), groupId.replace('.', '/')), artifactId), version);
        folder.mkdirs();
        String name = artifactId + "-" + version; //$NON-NLS-1$
        File target = new File(folder, name + "." + extension); //$NON-NLS-1$
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AggregatorPomsHelper.writePom(new File(folder, name + ".pom"), groupId, artifactId, version, extension, null); //$NON-NLS-1$
        return target;
    }
}
