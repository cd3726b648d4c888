/*
 * Compiles every .jrxml file in a sub-report folder with JasperReports, which writes a compiled
 * .jasper file next to each source. The no-argument variant finds the folder through the base
 * SUB_REPORT_FOLDER setting and the plugin bundle, turns it into a local file URL, then delegates
 * to the File variant. Every I/O and compile failure is swallowed and printed only when debug is
 * set.
 */
package org.talend.commandline.audit.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.talend.commandline.audit.CommandlineAuditPlugin;

public final class AuditJasperCompiler {

    /**
     * A shared static flag that decides whether caught exceptions are printed. main switches it
     * on.
     */
    public static boolean debug = false;

    private AuditJasperCompiler() {
    }

    public static void main(String[] args) {
        debug = true;
        compileJasperFiles(new File("/home/devuser/Works/Workspaces/Talend_trunk_gtk/org.talend.commandline.audit/reports/subreport")); //$NON-NLS-1$
    }

    public static void compileJasperFiles() {
        // A null type means only the base key is looked up, with no database-specific suffix.
        String subReportsPath = AuditReportHelper.getSubReportsPath(null);
        if (subReportsPath == null) {
            return;
        }
        URL subDir = FileLocator.find(CommandlineAuditPlugin.getDefault().getBundle(), new Path(subReportsPath), null);

        if (subDir != null) {
            try {
                // Turns a bundle URL into a file: URL so that java.io.File can read the folder.
                subDir = FileLocator.toFileURL(subDir);
                if (subDir == null) {
                    return;
                }
                File subReportsDir = new File(subDir.getPath());
                compileJasperFiles(subReportsDir);
            } catch (IOException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void compileJasperFiles(File subReportsDir) {
        // A missing folder ends the call quietly.
        if (!subReportsDir.exists()) {
            return;
        }

        File[] jrxmlFiles = subReportsDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".jrxml"); //$NON-NLS-1$
            }
        });

        for (File jrxml : jrxmlFiles) {
            // Each file is compiled inside its own try, so one broken report does not stop the
            // rest.
            try {
                JasperCompileManager.compileReportToFile(jrxml.getAbsolutePath());
            } catch (JRException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
    }
}
