package org.talend.commandline.migrationreport;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the migration report plug-in; gives access to its bundle (report templates, icons, DDL).
 */
public class MigrationReportPlugin extends Plugin {

    private static MigrationReportPlugin plugin;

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

    public static MigrationReportPlugin getDefault() {
        return plugin;
    }
}
