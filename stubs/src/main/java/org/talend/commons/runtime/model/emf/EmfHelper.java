// Stand-in for the host studio's org.talend.commons.runtime.model.emf.EmfHelper (EMF tree helpers).
package org.talend.commons.runtime.model.emf;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

public class EmfHelper {

    /**
     * Walks the whole containment tree, so that every child (and proxy it resolves) is loaded.
     */
    public static void visitChilds(EObject object) {
        if (object == null) {
            return;
        }
        for (Iterator<EObject> it = object.eAllContents(); it.hasNext();) {
            it.next();
        }
    }
}
