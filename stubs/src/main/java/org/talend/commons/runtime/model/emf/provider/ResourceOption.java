// Stand-in for the host studio's org.talend.commons.runtime.model.emf.provider.ResourceOption (resource load options).
package org.talend.commons.runtime.model.emf.provider;

public enum ResourceOption {
    ITEM_IMPORTATION
}
