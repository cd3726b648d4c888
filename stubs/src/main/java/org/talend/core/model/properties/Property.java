// Stand-in for the host studio's org.talend.core.model.properties.Property (property of an item, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * The descriptive part of an item version: id, label, version, status, author and free properties.
 */
public interface Property extends EObject {

    String getId();

    void setId(String value);

    String getLabel();

    void setLabel(String value);

    String getVersion();

    void setVersion(String value);

    String getStatusCode();

    void setStatusCode(String value);

    User getAuthor();

    void setAuthor(User value);

    @SuppressWarnings("rawtypes")
    EMap getAdditionalProperties();

    Item getItem();

    void setItem(Item value);

    void setParentItem(Item value);
}
