// Stand-in for the host platform's resource implementation: a path in the workspace folder.
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

abstract class Resource implements IResource {

    protected final File workspaceFolder;

    protected final IPath fullPath;

    Resource(File workspaceFolder, IPath fullPath) {
        this.workspaceFolder = workspaceFolder;
        this.fullPath = fullPath.makeAbsolute();
    }

    @Override
    public String getName() {
        return fullPath.segmentCount() == 0 ? "" : fullPath.lastSegment(); //$NON-NLS-1$
    }

    @Override
    public IPath getFullPath() {
        return fullPath;
    }

    @Override
    public IPath getLocation() {
        // Workspace folder plus full path; the platform honours a project's own location outside
        // the workspace.
        return new Path(workspaceFolder.getPath()).append(fullPath);
    }

    @Override
    public boolean exists() {
        // Reads the disk; the platform answers from its resource tree, which a refresh keeps in
        // step.
        return getLocation().toFile().exists();
    }

    @Override
    public IProject getProject() {
        return fullPath.segmentCount() == 0 ? null : new Project(workspaceFolder, fullPath.segment(0));
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        return rule instanceof IResource && fullPath.isPrefixOf(((IResource) rule).getFullPath());
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return rule instanceof IResource && (contains(rule) || ((IResource) rule).getFullPath().isPrefixOf(fullPath));
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((Resource) obj).fullPath.equals(fullPath)
                && ((Resource) obj).workspaceFolder.equals(workspaceFolder);
    }

    @Override
    public int hashCode() {
        return fullPath.hashCode();
    }

    @Override
    public String toString() {
        return fullPath.toString();
    }
}
