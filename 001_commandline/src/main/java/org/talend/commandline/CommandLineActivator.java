/*
 * Keeps the running bundle instance in a static field from start until stop, so getDefault returns
 * it while the bundle is active and null before start or after stop.
 */
package org.talend.commandline;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the bundle org.talend.commandline.
 */
public class CommandLineActivator extends Plugin {

    private static CommandLineActivator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static CommandLineActivator getDefault() {
        return plugin;
    }
}
