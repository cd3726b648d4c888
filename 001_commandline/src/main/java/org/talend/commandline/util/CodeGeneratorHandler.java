/*
 * Starts code generator template initialization and waits for it; a result of any severity other
 * than OK becomes an exception.
 */
package org.talend.commandline.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.talend.designer.codegen.ICodeGeneratorService;
import org.talend.designer.core.DesignerPlugin;

public class CodeGeneratorHandler {

    /**
     * Blocks until template initialization finishes. Any severity other than OK is rethrown as
     * an Exception wrapping the status exception.
     */
    public void init() throws Exception {
        CodeGeneratorManager codeGeneratorManager = new CodeGeneratorManager();
        IStatus status = codeGeneratorManager.initTemplate();
        if(status.getSeverity()!=IStatus.OK) {
            throw new Exception(status.getException());
        }
    }

    static class CodeGeneratorManager {
        
        /**
         * Polls the job result every 100 ms until the job has finished. There is no timeout, so
         * the caller blocks for as long as the job runs, and an interrupt surfaces as
         * InterruptedException.
         */
        public IStatus initTemplate() throws InterruptedException{
            Job initializeTemplatesJob = getCodeGenerationService().initializeTemplates();
            while(initializeTemplatesJob.getResult() == null){
                Thread.sleep(100);
            }
            return initializeTemplatesJob.getResult();
        }
        
        public ICodeGeneratorService getCodeGenerationService(){
            return DesignerPlugin.getDefault().getCodeGeneratorService();
        }
        
    }
}
