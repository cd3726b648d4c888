// Stand-in for the host studio's org.talend.core.PluginChecker (which optional plug-ins are installed).
package org.talend.core;

import org.eclipse.core.runtime.Platform;

public class PluginChecker {

    private static final String REMOTE_PROVIDER_PLUGIN_ID = "org.talend.repository.remoteprovider"; //$NON-NLS-1$

    public static boolean isRemoteProviderPluginLoaded() {
        return Platform.getBundle(REMOTE_PROVIDER_PLUGIN_ID) != null;
    }
}
