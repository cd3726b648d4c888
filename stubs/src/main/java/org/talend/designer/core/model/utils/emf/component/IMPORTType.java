// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.component.IMPORTType (library import, EMF).
package org.talend.designer.core.model.utils.emf.component;

import org.eclipse.emf.ecore.EObject;

/**
 * A library module imported by a routine or component.
 */
public interface IMPORTType extends EObject {

    String getMODULE();

    void setMODULE(String value);
}
