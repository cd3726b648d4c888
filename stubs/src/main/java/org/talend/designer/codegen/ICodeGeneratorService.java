// Stand-in for the host studio's org.talend.designer.codegen.ICodeGeneratorService (code generator service).
package org.talend.designer.codegen;

import org.eclipse.core.runtime.jobs.Job;
import org.talend.core.IService;

/**
 * The code generator: its templates and the routine synchronizer.
 */
public interface ICodeGeneratorService extends IService {

    /**
     * @return the scheduled job that makes the code generator ready
     */
    Job initializeTemplates();

    ITalendSynchronizer createJavaRoutineSynchronizer();
}
