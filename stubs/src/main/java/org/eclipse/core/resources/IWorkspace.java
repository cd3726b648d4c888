// Stand-in for the host platform's org.eclipse.core.resources.IWorkspace (the workspace: the -data folder).
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IWorkspace {

    int AVOID_UPDATE = 1;

    IWorkspaceRoot getRoot();

    /**
     * Runs the operation at once in the calling thread.
     */
    void run(IWorkspaceRunnable action, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException;
}
