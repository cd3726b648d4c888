// Stand-in for the host studio's org.talend.designer.core.ui.projectsetting.ElementParameter2ParameterType (reads job parameters).
package org.talend.designer.core.ui.projectsetting;

import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;

/**
 * Reads values from a parameter list.
 */
public class ElementParameter2ParameterType {

    /**
     * @return the value of the first parameter of that name, or null when there is none
     */
    public static String getParameterValue(ParametersType parameters, String paramName) {
        if (parameters == null) {
            return null;
        }
        for (ElementParameterType parameter : parameters.getElementParameter()) {
            if (paramName.equals(parameter.getName())) {
                return parameter.getValue();
            }
        }
        return null;
    }
}
