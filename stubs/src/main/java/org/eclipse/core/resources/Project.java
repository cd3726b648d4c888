// Stand-in for the host platform's project implementation: a sub-folder of the workspace folder.
package org.eclipse.core.resources;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

class Project extends Container implements IProject {

    Project(File workspaceFolder, String name) {
        super(workspaceFolder, new Path(name));
    }

    @Override
    public boolean hasNature(String natureId) throws CoreException {
        File description = getLocation().append(".project").toFile(); //$NON-NLS-1$
        // A missing .project gives false here; the platform's hasNature throws CoreException for a
        // missing or closed project.
        if (!description.isFile()) {
            return false;
        }
        try {
            String text = new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8);
            return text.contains("<nature>" + natureId + "</nature>"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", e.getMessage(), e)); //$NON-NLS-1$
        }
    }
}
