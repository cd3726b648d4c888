// Stand-in for the host studio's org.talend.core.service.IDetectCVEService (finds the items that use modules with known CVEs).
package org.talend.core.service;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.talend.core.IService;
import org.talend.core.model.general.Project;

public interface IDetectCVEService extends IService {

    /**
     * A known vulnerability of a module, and the product version that fixes it (null when not fixed).
     */
    class CVEData {

        private final String id;

        private final String module;

        private final String fixedIn;

        public CVEData(String id, String module, String fixedIn) {
            this.id = id;
            this.module = module;
            this.fixedIn = fixedIn;
        }

        public String getId() {
            return id;
        }

        public String getModule() {
            return module;
        }

        public String getFixedIn() {
            return fixedIn;
        }
    }

    /**
     * An item of the project that uses a module of a CVE.
     */
    class ImpactedItem {

        private final String itemType;

        private final String label;

        private final String version;

        private final String module;

        private final CVEData cve;

        public ImpactedItem(String itemType, String label, String version, String module, CVEData cve) {
            this.itemType = itemType;
            this.label = label;
            this.version = version;
            this.module = module;
            this.cve = cve;
        }

        @Override
        public String toString() {
            return cve.getId() + ";" + module + ";" + (cve.getFixedIn() == null ? "" : cve.getFixedIn()) + ";" + itemType //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + ";" + label + ";" + version; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    Set<CVEData> loadCVEData(String indexFile) throws CoreException;

    /**
     * @return the CVEs fixed after fromVersion and up to toVersion (a null bound is open), with those not fixed when
     * includeNotFixed
     */
    Set<CVEData> filterCVEData(Set<CVEData> cveData, String fromVersion, String toVersion, boolean includeNotFixed);

    List<ImpactedItem> detect(Project project, Set<CVEData> cveData, boolean includeNotFixed) throws CoreException;

    /**
     * Writes one line per impacted item into the file, or on the standard output when the file is null.
     */
    void writeReport(List<ImpactedItem> items, File reportFile) throws CoreException;
}
