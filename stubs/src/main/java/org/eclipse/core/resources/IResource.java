// Stand-in for the host platform's org.eclipse.core.resources.IResource (a file or folder of the workspace).
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IResource extends ISchedulingRule {

    String getName();

    /**
     * @return the path inside the workspace, e.g. "/DEMO/process"
     */
    IPath getFullPath();

    /**
     * @return the absolute path on disk
     */
    IPath getLocation();

    boolean exists();

    IProject getProject();
}
