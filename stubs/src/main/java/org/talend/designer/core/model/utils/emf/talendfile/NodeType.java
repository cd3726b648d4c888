// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.NodeType (component of a job design, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A component of a job and its parameters.
 */
public interface NodeType extends EObject {

    String getComponentName();

    void setComponentName(String value);

    EList<ElementParameterType> getElementParameter();
}
