// Stand-in for the host studio's org.talend.core.runtime.process.IBuildJobHandler (builds one item of the repository).
package org.talend.core.runtime.process;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds one item: its sources and POM in the workspace, then its archive.
 */
public interface IBuildJobHandler {

    /**
     * Generates the item's sources and POM into its Maven project in the workspace.
     *
     * @param parameters e.g. <code>option_export_items</code>: also put the item files into the project
     */
    void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception;

    /**
     * Writes the item's archive (a zip) into the file.
     *
     * @return the file written
     */
    File build(File archive) throws Exception;
}
