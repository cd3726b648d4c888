// Stand-in for the host studio's org.talend.designer.core.IDesignerCoreService (designer service: loads jobs).
package org.talend.designer.core;

import org.talend.core.IService;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;

/**
 * Loads job items for generation.
 */
public interface IDesignerCoreService extends IService {

    IProcess getProcessFromProcessItem(ProcessItem processItem);
}
