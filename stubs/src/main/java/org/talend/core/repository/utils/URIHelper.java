// Stand-in for the host studio's org.talend.core.repository.utils.URIHelper (resource URIs to workspace paths).
package org.talend.core.repository.utils;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

/**
 * Maps resource URIs to workspace paths.
 */
public final class URIHelper {

    private URIHelper() {
    }

    /**
     * The workspace path of a "platform:/resource/..." URI or of a file URI inside the workspace folder; null for any
     * other URI.
     */
    public static IPath convert(URI uri) {
        if (uri.isPlatformResource()) {
            return new Path(uri.toPlatformString(true));
        }
        if (uri.isFile()) {
            String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getAbsolutePath();
            String file = new File(uri.toFileString()).getAbsolutePath();
            if (file.startsWith(workspace + File.separator)) {
                return new Path(file.substring(workspace.length()).replace(File.separatorChar, '/'));
            }
        }
        return null;
    }
}
