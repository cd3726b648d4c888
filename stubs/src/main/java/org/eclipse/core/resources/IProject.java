// Stand-in for the host platform's org.eclipse.core.resources.IProject (a project: a top folder of the workspace).
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IProject extends IContainer {

    /**
     * @return true when the project's ".project" file names this nature
     */
    boolean hasNature(String natureId) throws CoreException;
}
