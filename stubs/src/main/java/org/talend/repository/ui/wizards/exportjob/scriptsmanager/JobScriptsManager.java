// Stand-in for the host studio's org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager (holder of the export choices).
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

/**
 * Builds and exports of jobs.
 */
public class JobScriptsManager {

    /**
     * What a job's build or export contains, and how it is made.
     */
    public enum ExportChoice {
        addStatistics,
        addTracs,
        applyToChildren,
        avoidBranchName,
        binaries,
        contextName,
        doNotCompileCode,
        executeTests,
        includeLibs,
        includeTestSource,
        jobType,
        log4jLevel,
        mainJobOnly,
        needAntScript,
        needAssembly,
        needContext,
        needDependencies,
        needJobItem,
        needLauncher,
        needLog4jLevel,
        needMavenScript,
        needMetaInfo,
        needSourceCode,
        onlyDefautContext
    }
}
