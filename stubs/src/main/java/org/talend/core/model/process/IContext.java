// Stand-in for the host studio's org.talend.core.model.process.IContext (a context group of a loaded job).
package org.talend.core.model.process;

/**
 * A context group of a loaded job.
 */
public interface IContext {

    String getName();
}
