// Stand-in for the host platform's folder implementation.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;

class Folder extends Container implements IFolder {

    Folder(File workspaceFolder, IPath fullPath) {
        super(workspaceFolder, fullPath);
    }
}
