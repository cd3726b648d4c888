// Stand-in for the host platform's org.eclipse.core.resources.IContainer (a resource holding others).
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IContainer extends IResource {

    IFolder getFolder(String name);

    IFile getFile(String name);

    /**
     * @param path relative to this container
     */
    IFile getFile(IPath path);
}
