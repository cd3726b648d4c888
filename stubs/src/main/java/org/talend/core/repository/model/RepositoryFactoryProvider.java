// Stand-in for the host studio's org.talend.core.repository.model.RepositoryFactoryProvider (the repository
// providers).
package org.talend.core.repository.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.repository.localprovider.model.LocalRepositoryFactory;

/**
 * The repository providers, by id: "local" is the workspace repository. A remote provider (admin server) can be
 * registered with {@link #register}.
 */
public final class RepositoryFactoryProvider {

    private static final List<IRepositoryFactory> PROVIDERS = new ArrayList<IRepositoryFactory>();

    static {
        PROVIDERS.add(new LocalRepositoryFactory());
    }

    private RepositoryFactoryProvider() {
    }

    public static synchronized void register(IRepositoryFactory factory) {
        PROVIDERS.add(factory);
    }

    /**
     * The provider of the given id; null when there is none.
     */
    public static synchronized IRepositoryFactory getRepositoriyById(String id) {
        for (IRepositoryFactory factory : PROVIDERS) {
            if (factory.getId().equals(id)) {
                return factory;
            }
        }
        return null;
    }
}
