// Stand-in for the host studio's org.talend.core.model.process.IProcess (a job loaded for generation).
package org.talend.core.model.process;

import java.util.Set;

/**
 * A job loaded from its item, ready for code generation.
 */
public interface IProcess {

    IContextManager getContextManager();

    /**
     * The library modules the job needs.
     *
     * @param options which components to look at (host option flags)
     */
    Set<String> getNeededLibraries(int options);
}
