// Stand-in for the host studio's org.talend.core.model.process.IContextManager (the contexts of a loaded job).
package org.talend.core.model.process;

/**
 * The context groups of a loaded job.
 */
public interface IContextManager {

    IContext getDefaultContext();
}
