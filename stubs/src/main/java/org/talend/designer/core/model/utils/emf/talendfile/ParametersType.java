// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.ParametersType (parameter list of a job or settings, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A list of element parameters.
 */
public interface ParametersType extends EObject {

    EList<ElementParameterType> getElementParameter();
}
