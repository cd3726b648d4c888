// Stand-in for the host platform's org.eclipse.core.resources.IFolder (a folder inside a project).
package org.eclipse.core.resources;

public interface IFolder extends IContainer {
}
