// Stand-in for the host platform's workspace implementation: a folder on disk.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

class Workspace implements IWorkspace {

    private final File folder;

    private final WorkspaceRoot root;

    Workspace(File folder) {
        this.folder = folder;
        this.root = new WorkspaceRoot(folder);
    }

    File getFolder() {
        return folder;
    }

    @Override
    public IWorkspaceRoot getRoot() {
        return root;
    }

    @Override
    public synchronized void run(IWorkspaceRunnable action, ISchedulingRule rule, int flags, IProgressMonitor monitor)
            throws CoreException {
        // Ignores rule and flags; the platform locks only the rule's resources and batches change
        // events.
        action.run(monitor == null ? new NullProgressMonitor() : monitor);
    }
}
