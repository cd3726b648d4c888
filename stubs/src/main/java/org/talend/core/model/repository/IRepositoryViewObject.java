// Stand-in for the host studio's org.talend.core.model.repository.IRepositoryViewObject (an item version as listed by
// the repository).
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;
import org.talend.repository.model.IRepositoryNode;

/**
 * One version of an item, as the repository lists it.
 */
public interface IRepositoryViewObject {

    String getId();

    String getLabel();

    String getVersion();

    Property getProperty();

    ERepositoryObjectType getRepositoryObjectType();

    IRepositoryNode getRepositoryNode();
}
