// Stand-in for the host platform's file implementation.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;

class WorkspaceFile extends Resource implements IFile {

    WorkspaceFile(File workspaceFolder, IPath fullPath) {
        super(workspaceFolder, fullPath);
    }
}
