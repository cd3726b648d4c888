// Stand-in for the host studio's org.talend.core.ui.ITestContainerProviderService (test cases of jobs).
package org.talend.core.ui;

import java.util.List;

import org.talend.core.IService;
import org.talend.core.model.properties.ProcessItem;

public interface ITestContainerProviderService extends IService {

    /**
     * @return the test cases of the job, never null
     */
    List<ProcessItem> getAllTestContainers(ProcessItem item);
}
