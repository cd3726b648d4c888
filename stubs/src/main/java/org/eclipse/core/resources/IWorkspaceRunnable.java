// Stand-in for the host platform's org.eclipse.core.resources.IWorkspaceRunnable (work run as one workspace operation).
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkspaceRunnable {

    void run(IProgressMonitor monitor) throws CoreException;
}
