// Stand-in for the host studio's org.talend.core.model.properties.ExecutionVirtualServer (group of job servers of the admin server, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A virtual server: a named group of job servers.
 */
public interface ExecutionVirtualServer extends EObject {

    String getLabel();

    String getDescription();

    EList<ExecutionServer> getExecutionServers();
}
