// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType (context parameter of a job, EMF).
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

/**
 * A context variable: name, type and value.
 */
public interface ContextParameterType extends EObject {

    String getName();

    void setName(String value);

    String getType();

    void setType(String value);

    String getValue();

    void setValue(String value);
}
