// Stand-in for the host studio's org.talend.core.model.properties.Item (repository item, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * An item of the repository: its property, its state (folder path, deleted flag) and its folder.
 */
public interface Item extends EObject {

    Property getProperty();

    void setProperty(Property value);

    ItemState getState();

    void setParent(EObject value);
}
