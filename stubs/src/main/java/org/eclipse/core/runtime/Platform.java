// Stand-in for the host platform's org.eclipse.core.runtime.Platform (the real one needs a running OSGi framework).
package org.eclipse.core.runtime;

import org.osgi.framework.Bundle;

import host.Launcher;

/**
 * The platform's static entry points, answered from the launcher's registry and bundles.
 */
public final class Platform {

    private Platform() {
    }

    public static IExtensionRegistry getExtensionRegistry() {
        return RegistryFactory.getRegistry();
    }

    public static Bundle getBundle(String symbolicName) {
        return Launcher.getBundle(symbolicName);
    }
}
