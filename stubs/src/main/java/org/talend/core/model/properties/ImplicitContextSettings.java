// Stand-in for the host studio's org.talend.core.model.properties.ImplicitContextSettings (project implicit context settings, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;

/**
 * The project-wide implicit context load parameters.
 */
public interface ImplicitContextSettings extends EObject {

    ParametersType getParameters();

    void setParameters(ParametersType value);
}
