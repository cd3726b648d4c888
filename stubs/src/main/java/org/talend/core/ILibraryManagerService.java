// Stand-in for the host studio's org.talend.core.ILibraryManagerService (finds the library jars the code needs).
package org.talend.core;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILibraryManagerService extends IService {

    /**
     * Puts the jars into the folder.
     *
     * @return true when every jar was found
     */
    boolean retrieve(List<String> jarNames, String pathToStore, IProgressMonitor... monitors);
}
