// Stand-in for the host studio's org.talend.core.repository.model.RepositoryFactoryProvider (the repository
// providers).
package org.talend.core.repository.model;

import java.util.Arrays;
import java.util.List;

import org.talend.repository.localprovider.model.LocalRepositoryFactory;

/**
 * The repository providers, by id: "local" is the workspace repository, "remote" the administration server's.
 */
public final class RepositoryFactoryProvider {

    private static final List<IRepositoryFactory> PROVIDERS = Arrays.<IRepositoryFactory> asList(
            new LocalRepositoryFactory(), new RemoteRepositoryFactory());

    private RepositoryFactoryProvider() {
    }

    /**
     * The provider of the given id; null when there is none.
     */
    public static IRepositoryFactory getRepositoriyById(String id) {
        for (IRepositoryFactory factory : PROVIDERS) {
            if (factory.getId().equals(id)) {
                return factory;
            }
        }
        return null;
    }
}
