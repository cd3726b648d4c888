// Stand-in for m2e's org.eclipse.m2e.core.MavenPlugin (the IDE's Maven plug-in).
package org.eclipse.m2e.core;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.m2e.core.embedder.IMavenConfiguration;

/**
 * Gives the workspace's Maven settings, kept in the instance preferences of <code>org.eclipse.m2e.core</code>.
 */
public class MavenPlugin {

    public static final String PLUGIN_ID = "org.eclipse.m2e.core"; //$NON-NLS-1$

    public static final String OFFLINE = "eclipse.m2.offline"; //$NON-NLS-1$

    public static IMavenConfiguration getMavenConfiguration() {
        return new IMavenConfiguration() {

            @Override
            public boolean isOffline() {
                return InstanceScope.INSTANCE.getNode(PLUGIN_ID).getBoolean(OFFLINE, false);
            }
        };
    }
}
