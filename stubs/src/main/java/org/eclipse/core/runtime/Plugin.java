// Stand-in for the host platform's org.eclipse.core.runtime.Plugin (the base class of plug-in activators).
package org.eclipse.core.runtime;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Base class of the plug-ins' activators: keeps the bundle it was started with.
 */
public abstract class Plugin implements BundleActivator {

    private Bundle bundle;

    @Override
    public void start(BundleContext context) throws Exception {
        bundle = context.getBundle();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // nothing to release
    }

    public final Bundle getBundle() {
        return bundle;
    }
}
