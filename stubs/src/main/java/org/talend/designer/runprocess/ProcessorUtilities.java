// Stand-in for the host studio's org.talend.designer.runprocess.ProcessorUtilities (code generation of jobs and build switches).
package org.talend.designer.runprocess;

import org.talend.core.model.general.Project;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.JobProcess;
import org.talend.repository.ProjectManager;

/**
 * Gives the processors of jobs of the current project. The build switches (microservice, export) are ignored: the
 * stand-in builds a job the same way in every mode.
 */
public class ProcessorUtilities {

    public static void setExportJobAsMicroSerivce(boolean microService) {
        // every build is the same: nothing reads the switch
    }

    /**
     * Switches builds to export mode for that language until {@link #resetExportConfig()}.
     */
    public static void setExportConfig(String language, String exportPath, String libraryPath) {
        // every build is the same: nothing reads the export mode
    }

    public static void resetExportConfig() {
        // nothing to reset
    }

    /**
     * Writes the job's source for the context and gives its processor.
     *
     * @param process a job loaded by the designer service
     */
    public static IProcessor generateCode(IProcess process, IContext context, boolean statistics, boolean trace,
            boolean properties, boolean lastJob) throws ProcessorException {
        if (!(process instanceof JobProcess)) {
            throw new ProcessorException("Not a job loaded by the designer: " + process); //$NON-NLS-1$
        }
        JobProcessor processor = (JobProcessor) getProcessor(((JobProcess) process).getProcessItem(),
                context == null ? null : context.getName());
        processor.generateCode();
        return processor;
    }

    /**
     * @param contextName the context group; null for the job's default one
     * @return the processor of a job of the current project
     */
    public static IProcessor getProcessor(ProcessItem item, String contextName) {
        return new JobProcessor(item, contextName, getCurrentProjectLabel());
    }

    /**
     * @return the project logged on
     */
    public static Project getCurrentProject() {
        return ProjectManager.getInstance().getCurrentProject();
    }

    static String getCurrentProjectLabel() {
        return getCurrentProject().getTechnicalLabel();
    }
}
