// Stand-in for the host platform's org.eclipse.core.resources.IFile (a file inside a project).
package org.eclipse.core.resources;

public interface IFile extends IResource {
}
