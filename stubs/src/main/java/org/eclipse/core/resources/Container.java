// Stand-in for the host platform's container implementation: a folder in the workspace folder.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;

abstract class Container extends Resource implements IContainer {

    Container(File workspaceFolder, IPath fullPath) {
        super(workspaceFolder, fullPath);
    }

    @Override
    public IFolder getFolder(String name) {
        return new Folder(workspaceFolder, fullPath.append(name));
    }

    @Override
    public IFile getFile(String name) {
        return new WorkspaceFile(workspaceFolder, fullPath.append(name));
    }

    @Override
    public IFile getFile(IPath path) {
        return new WorkspaceFile(workspaceFolder, fullPath.append(path));
    }
}
