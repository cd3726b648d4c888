// Stand-in for the host studio's org.talend.core.model.repository.RepositoryObject (an item version as listed by the
// repository).
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;
import org.talend.repository.model.IRepositoryNode;

/**
 * A listed item version: a view over its property.
 */
public class RepositoryObject implements IRepositoryViewObject {

    private final Property property;

    private final ERepositoryObjectType type;

    public RepositoryObject(Property property) {
        this(property, ERepositoryObjectType.getItemType(property.getItem()));
    }

    /**
     * @param type the kind of the folder the item was found in
     */
    public RepositoryObject(Property property, ERepositoryObjectType type) {
        this.property = property;
        this.type = type;
    }

    public String getId() {
        return property.getId();
    }

    public String getLabel() {
        return property.getLabel();
    }

    public String getVersion() {
        return property.getVersion();
    }

    public Property getProperty() {
        return property;
    }

    public ERepositoryObjectType getRepositoryObjectType() {
        return type;
    }

    /**
     * The node of this object in the repository tree, identified by the item id.
     */
    public IRepositoryNode getRepositoryNode() {
        return this::getId;
    }

    @Override
    public String toString() {
        return getLabel() + " " + getVersion(); //$NON-NLS-1$
    }
}
