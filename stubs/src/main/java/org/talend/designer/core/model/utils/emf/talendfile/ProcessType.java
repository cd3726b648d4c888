// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.ProcessType (job design model, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The design of a job: its context groups, its components (nodes) and its parameters.
 */
public interface ProcessType extends EObject {

    String getDefaultContext();

    void setDefaultContext(String value);

    String getJobType();

    void setJobType(String value);

    EList<ContextType> getContext();

    EList<NodeType> getNode();

    ParametersType getParameters();

    void setParameters(ParametersType value);
}
