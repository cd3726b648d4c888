// Stand-in for the host studio's org.talend.core.model.properties.RoutineItem (routine item, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.talend.designer.core.model.utils.emf.component.IMPORTType;

/**
 * A routine: the library modules it imports, and whether it ships with the studio.
 */
public interface RoutineItem extends Item {

    boolean isBuiltIn();

    void setBuiltIn(boolean value);

    String getPackageType();

    void setPackageType(String value);

    EList<IMPORTType> getImports();
}
