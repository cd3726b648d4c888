// Stand-in for the host studio's org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManagerFactory (default export choices).
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.util.EnumMap;
import java.util.Map;

import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * Gives the export choices a build starts from.
 */
public class JobScriptsManagerFactory {

    /**
     * @return a new map: the job item, its context, its launcher, its sources, libraries and dependencies are
     * included, and nothing else
     */
    public static Map<ExportChoice, Object> getDefaultExportChoiceMap() {
        Map<ExportChoice, Object> map = new EnumMap<ExportChoice, Object>(ExportChoice.class);
        for (ExportChoice choice : new ExportChoice[] { ExportChoice.needJobItem, ExportChoice.needContext,
                ExportChoice.needLauncher, ExportChoice.needSourceCode, ExportChoice.includeLibs,
                ExportChoice.needDependencies, ExportChoice.binaries }) {
            map.put(choice, Boolean.TRUE);
        }
        for (ExportChoice choice : new ExportChoice[] { ExportChoice.addStatistics, ExportChoice.addTracs,
                ExportChoice.applyToChildren, ExportChoice.doNotCompileCode, ExportChoice.executeTests,
                ExportChoice.includeTestSource, ExportChoice.needAntScript, ExportChoice.needMavenScript,
                ExportChoice.needMetaInfo, ExportChoice.needLog4jLevel, ExportChoice.needAssembly,
                ExportChoice.onlyDefautContext }) {
            map.put(choice, Boolean.FALSE);
        }
        return map;
    }
}
