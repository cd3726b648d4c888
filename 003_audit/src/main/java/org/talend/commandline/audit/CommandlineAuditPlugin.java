package org.talend.commandline.audit;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the bundle org.talend.commandline.audit: gives access to the bundle's files (Hibernate configuration,
 * DDL scripts, report templates).
 */
public class CommandlineAuditPlugin extends Plugin {

    private static CommandlineAuditPlugin plugin;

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

    /**
     * Null while the bundle is not started.
     */
    public static CommandlineAuditPlugin getDefault() {
        return plugin;
    }
}
