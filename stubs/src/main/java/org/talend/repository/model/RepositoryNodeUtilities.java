// Stand-in for the host studio's org.talend.repository.model.RepositoryNodeUtilities (repository tree helpers).
package org.talend.repository.model;

import java.util.Collections;
import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * Helpers over the repository tree.
 */
public final class RepositoryNodeUtilities {

    private RepositoryNodeUtilities() {
    }

    /**
     * Adds to the list the items the item depends on (the jobs it calls, directly or not) that are not in it yet.
     */
    public static void checkItemDependencies(Item item, List<IRepositoryViewObject> dependencies,
            boolean includeSystemItems, boolean includeReferenceProjectItems) throws PersistenceException {
        for (IRepositoryViewObject object : ProcessUtils.getAllProcessDependencies(Collections.singletonList(item))) {
            boolean known = false;
            for (IRepositoryViewObject dependency : dependencies) {
                known |= dependency.getId().equals(object.getId()) && dependency.getVersion().equals(object.getVersion());
            }
            if (!known) {
                dependencies.add(object);
            }
        }
    }
}
