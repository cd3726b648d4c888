// Stand-in for the host studio's org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader (active load options).
package org.talend.commons.runtime.model.emf.provider;

/**
 * Told the resource options in force, e.g. ITEM_IMPORTATION while items are imported; the stand-in reads items the
 * same way with every option.
 */
public class EmfResourcesFactoryReader {

    public static final EmfResourcesFactoryReader INSTANCE = new EmfResourcesFactoryReader();

    public void addOption(ResourceOption option) {
        // the items are read the same way with every option: nothing reads them
    }

    public void removOption(ResourceOption option) {
        // nothing to remove
    }
}
