// Stand-in for the host studio's implementation of org.talend.designer.core.IDesignerCoreService.
package org.talend.designer.core;

import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;

/**
 * Loads job items for generation as {@link JobProcess}es.
 */
public class DesignerCoreService implements IDesignerCoreService {

    @Override
    public IProcess getProcessFromProcessItem(ProcessItem processItem) {
        if (processItem.getProcess() == null) {
            throw new IllegalArgumentException("The job " + processItem.getProperty().getLabel() + " has no design"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new JobProcess(processItem);
    }
}
