// Stand-in for the host studio's org.talend.core.model.properties.ProcessItem (job item, EMF model).
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

/**
 * A job: its process (contexts, nodes, parameters).
 */
public interface ProcessItem extends Item {

    ProcessType getProcess();

    void setProcess(ProcessType value);
}
