// Stand-in for the host studio's CVE detection service: reads the CVE index file the user gives.
package org.talend.core.service;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.CorePlugin;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.core.model.utils.emf.component.IMPORTType;

/**
 * The index file is a JSON array of <code>{"id": "CVE-...", "module": "lib-1.2.jar" or "lib", "fixedIn": "8.0.2"}</code>
 * ("fixedIn" absent when not fixed). An item is impacted when it uses the module: a job through the jars its components
 * name, a routine through its imports; a module given without version matches every version of that jar.
 */
public class DetectCVEService implements IDetectCVEService {

    private static final String PLUGIN_ID = "org.talend.core"; //$NON-NLS-1$

    @Override
    public Set<CVEData> loadCVEData(String indexFile) throws CoreException {
        if (indexFile == null || !new File(indexFile).isFile()) {
            throw error("CVE index file not found: " + indexFile, null); //$NON-NLS-1$
        }
        Set<CVEData> data = new LinkedHashSet<CVEData>();
        try {
            JSONArray entries = new JSONArray(new String(Files.readAllBytes(new File(indexFile).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                data.add(new CVEData(entry.getString("id"), entry.getString("module"), entry.optString("fixedIn", null))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } catch (IOException | JSONException e) {
            throw error("Invalid CVE index file " + indexFile + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return data;
    }

    @Override
    public Set<CVEData> filterCVEData(Set<CVEData> cveData, String fromVersion, String toVersion, boolean includeNotFixed) {
        Set<CVEData> kept = new LinkedHashSet<CVEData>();
        for (CVEData cve : cveData) {
            if (cve.getFixedIn() == null) {
                if (includeNotFixed) {
                    kept.add(cve);
                }
            } else if ((fromVersion == null || VersionUtils.compareTo(cve.getFixedIn(), fromVersion) > 0)
                    && (toVersion == null || VersionUtils.compareTo(cve.getFixedIn(), toVersion) <= 0)) {
                kept.add(cve);
            }
        }
        return kept;
    }

    @Override
    public List<ImpactedItem> detect(Project project, Set<CVEData> cveData, boolean includeNotFixed) throws CoreException {
        List<ImpactedItem> impacted = new ArrayList<ImpactedItem>();
        try {
            for (ERepositoryObjectType type : new ERepositoryObjectType[] { ERepositoryObjectType.PROCESS,
                    ERepositoryObjectType.ROUTINES }) {
                for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(project, type)) {
                    Property property = object.getProperty();
                    for (String module : getModules(property.getItem())) {
                        for (CVEData cve : cveData) {
                            if ((includeNotFixed || cve.getFixedIn() != null) && matches(cve.getModule(), module)) {
                                impacted.add(new ImpactedItem(type.name(), property.getLabel(), property.getVersion(), module, cve));
                            }
                        }
                    }
                }
            }
        } catch (PersistenceException e) {
            throw error(e.getMessage(), e);
        }
        return impacted;
    }

    @Override
    public void writeReport(List<ImpactedItem> items, File reportFile) throws CoreException {
        List<String> lines = new ArrayList<String>();
        lines.add("CVE;MODULE;FIXED_IN;ITEM_TYPE;ITEM;VERSION"); //$NON-NLS-1$
        for (ImpactedItem item : items) {
            lines.add(item.toString());
        }
        if (reportFile == null) {
            PrintStream out = System.out;
            lines.forEach(out::println);
            return;
        }
        try {
            if (reportFile.getAbsoluteFile().getParentFile() != null) {
                reportFile.getAbsoluteFile().getParentFile().mkdirs();
            }
            Files.write(reportFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw error("Cannot write the CVE report " + reportFile + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static Set<String> getModules(Item item) {
        Set<String> modules = new LinkedHashSet<String>();
        if (item instanceof ProcessItem) {
            IDesignerCoreService designer = CorePlugin.getDefault().getDesignerCoreService();
            if (designer != null) {
                modules.addAll(designer.getProcessFromProcessItem((ProcessItem) item).getNeededLibraries(2));
            }
        } else if (item instanceof RoutineItem) {
            for (IMPORTType imp : ((RoutineItem) item).getImports()) {
                modules.add(imp.getMODULE());
            }
        }
        return modules;
    }

    /**
     * @return true when the jar is the CVE's module, or a version of it when the module names no version
     */
    private static boolean matches(String cveModule, String jar) {
        if (jar == null) {
            return false;
        }
        return jar.equals(cveModule) || jar.replaceFirst("-\\d.*$", "").equals(cveModule); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static CoreException error(String message, Throwable cause) {
        return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message, cause));
    }
}
