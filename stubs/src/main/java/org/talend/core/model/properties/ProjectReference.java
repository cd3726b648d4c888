// Stand-in for the host studio's org.talend.core.model.properties.ProjectReference (reference from a project to another, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * A project referenced by another one, with the branches on both sides.
 */
public interface ProjectReference extends EObject {

    Project getReferencedProject();

    void setReferencedProject(Project value);

    String getBranch();

    void setBranch(String value);

    String getReferencedBranch();

    void setReferencedBranch(String value);
}
