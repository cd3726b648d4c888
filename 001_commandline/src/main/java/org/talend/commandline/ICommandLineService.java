/*
 * Service contract extending IService with one no-argument void method, initEMFQuery.
 */
package org.talend.commandline;

import org.talend.core.IService;

public interface ICommandLineService extends IService {



    public void initEMFQuery();

}
