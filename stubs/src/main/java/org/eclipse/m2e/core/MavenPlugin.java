// Stand-in for the host's m2e org.eclipse.m2e.core.MavenPlugin (gives the Maven configuration).
package org.eclipse.m2e.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.m2e.core.embedder.IMavenConfiguration;

/**
 * The offline flag is the preference "eclipse.m2.offline" of the instance node "org.eclipse.m2e.core", the node the
 * build command writes.
 */
public final class MavenPlugin {

    private MavenPlugin() {
    }

    public static IMavenConfiguration getMavenConfiguration() {
        return () -> InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core").getBoolean("eclipse.m2.offline", false); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
