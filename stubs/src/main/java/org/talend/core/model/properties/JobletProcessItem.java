// Stand-in for the host studio's org.talend.core.model.properties.JobletProcessItem (joblet item, EMF model).
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

/**
 * A joblet: a reusable part of a job.
 */
public interface JobletProcessItem extends Item {

    ProcessType getJobletProcess();

    void setJobletProcess(ProcessType value);
}
