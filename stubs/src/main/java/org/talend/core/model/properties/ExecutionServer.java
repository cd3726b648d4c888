// Stand-in for the host studio's org.talend.core.model.properties.ExecutionServer (job server entry of the admin server, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

/**
 * A job server: where jobs are sent to run.
 */
public interface ExecutionServer extends EObject {

    int getId();

    void setId(int value);

    String getLabel();

    void setLabel(String value);

    String getDescription();

    void setDescription(String value);

    String getHost();

    void setHost(String value);

    int getPort();

    void setPort(int value);

    int getFileTransfertPort();

    void setFileTransfertPort(int value);

    int getMonitoringPort();

    void setMonitoringPort(int value);
}
