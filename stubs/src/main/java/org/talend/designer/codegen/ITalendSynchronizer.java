// Stand-in for the host studio's org.talend.designer.codegen.ITalendSynchronizer (writes routine items out as Java sources).
package org.talend.designer.codegen;

/**
 * Writes the routines of the current project into the routines code project.
 */
public interface ITalendSynchronizer {

    void syncAllRoutines() throws Exception;
}
