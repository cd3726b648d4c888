// Stand-in for the host studio's implementation of org.talend.designer.runprocess.IRunProcessService.
package org.talend.designer.runprocess;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

/**
 * Code projects are folders of the current project: <code>poms/jobs/TYPE/LABEL_VERSION</code> for an item,
 * <code>poms/code/KIND</code> for routines and other code. The build runs for continuous integration when the
 * workspace holds a <code>ci-setting.properties</code> file.
 */
public class RunProcessService implements IRunProcessService {

    @Override
    public boolean isCIMode() {
        return ResourcesPlugin.getWorkspace().getRoot().getFile("ci-setting.properties").exists(); //$NON-NLS-1$
    }

    @Override
    public ITalendProcessJavaProject getTalendJobJavaProject(Property property) {
        return new TalendProcessJavaProject(JobProcessor.getJobFolder(property));
    }

    @Override
    public ITalendProcessJavaProject getTalendCodeJavaProject(ERepositoryObjectType type) {
        String folder = ERepositoryObjectType.getFolderName(type);
        if (folder == null || !folder.startsWith("code/")) { //$NON-NLS-1$
            return null;
        }
        return new TalendProcessJavaProject(getProject().getFolder("poms").getFolder(folder)); //$NON-NLS-1$
    }

    /**
     * The stand-in's code projects are not compiled, so they need no libraries.
     */
    @Override
    public void updateLibraries(Set<String> libraries, IProgressMonitor monitor) {
        // nothing to make available: see the comment
    }

    private static IProject getProject() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(ProcessorUtilities.getCurrentProjectLabel());
    }
}
