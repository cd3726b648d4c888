// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.component.impl.IMPORTTypeImpl.
package org.talend.designer.core.model.utils.emf.component.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.talend.designer.core.model.utils.emf.component.IMPORTType;

/**
 * Bean of a library import.
 */
public class IMPORTTypeImpl extends MinimalEObjectImpl.Container implements IMPORTType {

    private String module;

    public String getMODULE() {
        return module;
    }

    public void setMODULE(String value) {
        module = value;
    }
}
