// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType (parameter of a component or settings, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

/**
 * A named parameter value, possibly of a field, possibly taken from the context.
 */
public interface ElementParameterType extends EObject {

    String getName();

    void setName(String value);

    String getField();

    void setField(String value);

    String getValue();

    void setValue(String value);

    boolean isContextMode();

    void setContextMode(boolean value);
}
