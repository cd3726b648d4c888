// Stand-in for the host studio's org.talend.core.model.properties.Status (technical or documentation status, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * A status an item can have: a code and its label.
 */
public interface Status extends EObject {

    String getCode();

    void setCode(String value);

    String getLabel();

    void setLabel(String value);
}
