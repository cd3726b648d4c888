// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.ContextType (context group of a job, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A named context group of a job and its parameters.
 */
public interface ContextType extends EObject {

    String getName();

    void setName(String value);

    EList<ContextParameterType> getContextParameter();
}
