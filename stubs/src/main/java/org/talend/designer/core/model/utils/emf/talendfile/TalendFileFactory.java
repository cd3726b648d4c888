// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory (factory of the job design model, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.talend.designer.core.model.utils.emf.talendfile.impl.TalendFileFactoryImpl;

/**
 * Creates the objects of the job design model.
 */
public interface TalendFileFactory {

    TalendFileFactory eINSTANCE = new TalendFileFactoryImpl();

    ProcessType createProcessType();

    NodeType createNodeType();

    ContextType createContextType();

    ContextParameterType createContextParameterType();

    ElementParameterType createElementParameterType();

    ParametersType createParametersType();
}
