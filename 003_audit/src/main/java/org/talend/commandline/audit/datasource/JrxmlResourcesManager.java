package org.talend.commandline.audit.datasource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.talend.commandline.audit.CommandlineAuditPlugin;
import org.talend.commandline.audit.TalendRating;
import org.talend.commandline.audit.util.AuditJasperCompiler;
import org.talend.commandline.audit.util.AuditReportHelper;
import org.talend.core.database.EDatabaseTypeName;

/**
 * Readies the report templates of one database type: the summary template and the sub-report folder named in
 * predefined_jrxml.properties are copied from the bundle into a working folder, where the sub-reports are compiled
 * (the bundle itself is left untouched; TalendRating compiles the summary).
 */
public class JrxmlResourcesManager {

    private final EDatabaseTypeName dbType;

    private File summaryFile;

    private File subReportDir;

    public JrxmlResourcesManager(EDatabaseTypeName dbType) {
        this.dbType = dbType;
    }

    /**
     * Copies the templates into <code>&lt;workspace&gt;/.metadata/audit_reports/&lt;dbType&gt;</code>, replacing
     * earlier copies, and compiles each sub-report to a .jasper file beside it. A template missing from the bundle
     * is skipped.
     */
    public void synchReports() throws IOException {
        File workDir = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
                ".metadata/audit_reports/" + dbType.name()); //$NON-NLS-1$
        File summary = getBundleFile(AuditReportHelper.getSummaryReportPath(dbType));
        if (summary != null && summary.isFile()) {
            workDir.mkdirs();
            summaryFile = new File(workDir, summary.getName());
            Files.copy(summary.toPath(), summaryFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File subReports = getBundleFile(AuditReportHelper.getSubReportsPath(dbType));
        if (subReports != null && subReports.isDirectory()) {
            subReportDir = new File(workDir, subReports.getName());
            subReportDir.mkdirs();
            for (File jrxml : subReports.listFiles()) {
                if (jrxml.getName().endsWith(".jrxml")) { //$NON-NLS-1$
                    Files.copy(jrxml.toPath(), new File(subReportDir, jrxml.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            AuditJasperCompiler.compileJasperFiles(subReportDir);
        }
    }

    /**
     * @return the summary template path (TalendRating.JR_TEMPLATE_FILE) and the compiled sub-report folder with a
     * trailing separator (TalendRating.SUBREPORT_DIR), each only when synchReports found it
     */
    public Map<String, Object> processParameters() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (summaryFile != null) {
            parameters.put(TalendRating.JR_TEMPLATE_FILE, summaryFile.getAbsolutePath());
        }
        if (subReportDir != null) {
            parameters.put(TalendRating.SUBREPORT_DIR, subReportDir.getAbsolutePath() + File.separator);
        }
        return parameters;
    }

    /**
     * @return the file of a bundle entry, or null when the path is null or the entry is absent
     */
    private static File getBundleFile(String bundlePath) throws IOException {
        if (bundlePath == null) {
            return null;
        }
        URL url = FileLocator.find(CommandlineAuditPlugin.getDefault().getBundle(), new Path(bundlePath), null);
        if (url == null) {
            return null;
        }
        url = FileLocator.toFileURL(url);
        return new File(URLDecoder.decode(url.getFile(), "UTF-8")); //$NON-NLS-1$
    }
}
