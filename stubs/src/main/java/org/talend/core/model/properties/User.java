// Stand-in for the host studio's org.talend.core.model.properties.User (repository user, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * A user of the repository.
 */
public interface User extends EObject {

    String getLogin();

    void setLogin(String value);

    void setPassword(String value);
}
