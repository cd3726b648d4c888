// Stand-in for the host studio's org.talend.core.model.properties.FolderItem (folder item, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;

/**
 * A folder of the repository tree and the items in it.
 */
public interface FolderItem extends Item {

    EList<Item> getChildren();
}
