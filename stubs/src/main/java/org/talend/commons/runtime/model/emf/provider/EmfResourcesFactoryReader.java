// Stand-in for the host studio's org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader (active load options).
package org.talend.commons.runtime.model.emf.provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the resource options in force, e.g. ITEM_IMPORTATION while items are imported.
 */
public class EmfResourcesFactoryReader {

    public static final EmfResourcesFactoryReader INSTANCE = new EmfResourcesFactoryReader();

    private final Set<ResourceOption> options = Collections.synchronizedSet(new HashSet<ResourceOption>());

    public void addOption(ResourceOption option) {
        options.add(option);
    }

    public void removOption(ResourceOption option) {
        options.remove(option);
    }
}
