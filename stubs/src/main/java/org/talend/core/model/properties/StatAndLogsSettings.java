// Stand-in for the host studio's org.talend.core.model.properties.StatAndLogsSettings (project stats and logs settings, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;

/**
 * The project-wide stats and logs parameters.
 */
public interface StatAndLogsSettings extends EObject {

    ParametersType getParameters();

    void setParameters(ParametersType value);
}
