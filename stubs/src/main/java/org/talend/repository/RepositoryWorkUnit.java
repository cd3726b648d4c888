// Stand-in for the host studio's org.talend.repository.RepositoryWorkUnit (a unit of repository changes).
package org.talend.repository;

import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;

/**
 * A unit of repository work, run by {@code executeRepositoryWorkUnit} in the calling thread. {@link #run()} may set
 * {@link #result}.
 */
public abstract class RepositoryWorkUnit<T> {

    private boolean avoidUnloadResources;

    protected T result;

    /**
     * @param name the unit's name (shown by the host's progress display)
     */
    public RepositoryWorkUnit(String name) {
    }

    public RepositoryWorkUnit(String name, Object owner) {
    }

    /**
     * @param project the project worked on: the current project in this stand-in
     */
    public RepositoryWorkUnit(Project project, String name) {
    }

    protected abstract void run() throws LoginException, PersistenceException;

    /**
     * Runs the unit: the entry point for the repository, as {@link #run()} is protected.
     */
    public void executeRun() throws LoginException, PersistenceException {
        run();
    }

    public boolean isAvoidUnloadResources() {
        return avoidUnloadResources;
    }

    /**
     * Whether the loaded items stay loaded after the unit (otherwise they are read again afterwards).
     */
    public void setAvoidUnloadResources(boolean avoidUnloadResources) {
        this.avoidUnloadResources = avoidUnloadResources;
    }

    public T getResult() {
        return result;
    }
}
