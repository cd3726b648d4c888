// Stand-in for the host studio's org.talend.core.runtime.process.ITalendProcessJavaProject (the Maven/Java project of a job or of the routines).
package org.talend.core.runtime.process;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Maven/Java project that holds the generated sources of a job, or those of the routines.
 */
public interface ITalendProcessJavaProject {

    /**
     * @return the folder of the Java sources
     */
    IFolder getSrcFolder();

    /**
     * Builds the project's modules.
     *
     * @param goals Maven goals; null for the default build
     * @param arguments build arguments; may be null
     */
    void buildModules(IProgressMonitor monitor, String[] goals, Map<String, Object> arguments) throws Exception;
}
