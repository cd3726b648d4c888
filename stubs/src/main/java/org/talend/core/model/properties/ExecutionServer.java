// Stand-in for the host studio's org.talend.core.model.properties.ExecutionServer (job server entry of the admin server, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * A job server: where jobs are sent to run.
 */
public interface ExecutionServer extends EObject {

    int getId();

    String getLabel();

    String getDescription();

    String getHost();

    int getPort();

    int getFileTransfertPort();

    int getMonitoringPort();
}
