// Stand-in for m2e's org.eclipse.m2e.core.embedder.IMavenConfiguration (the IDE's Maven settings).
package org.eclipse.m2e.core.embedder;

/**
 * The Maven settings of the workspace.
 */
public interface IMavenConfiguration {

    boolean isOffline();
}
