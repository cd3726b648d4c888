// Stand-in for the host studio's implementation of org.talend.core.runtime.process.ITalendProcessJavaProject.
package org.talend.designer.runprocess;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

/**
 * A Maven project folder of the workspace, with its sources in <code>src/main/java</code>.
 */
public class TalendProcessJavaProject implements ITalendProcessJavaProject {

    private final IFolder folder;

    public TalendProcessJavaProject(IFolder folder) {
        this.folder = folder;
    }

    @Override
    public IFolder getSrcFolder() {
        return folder.getFolder("src/main/java"); //$NON-NLS-1$
    }

    /**
     * The stand-in's projects are not compiled here: their sources are read where they are checked. Only the source
     * folder is made sure of.
     */
    @Override
    public void buildModules(IProgressMonitor monitor, String[] goals, Map<String, Object> arguments) {
        getSrcFolder().getLocation().toFile().mkdirs();
    }
}
