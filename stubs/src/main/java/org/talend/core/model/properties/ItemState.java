// Stand-in for the host studio's org.talend.core.model.properties.ItemState (state of an item, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * Where an item lies (folder path under its type folder) and whether it is in the recycle bin.
 */
public interface ItemState extends EObject {

    String getPath();

    void setPath(String value);

    boolean isDeleted();

    void setDeleted(boolean value);
}
