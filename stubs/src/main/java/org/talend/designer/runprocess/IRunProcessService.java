// Stand-in for the host studio's org.talend.designer.runprocess.IRunProcessService (run-process service: code projects of jobs).
package org.talend.designer.runprocess;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

/**
 * The code projects of jobs and routines, and the build mode.
 */
public interface IRunProcessService extends IService {

    /**
     * @return the registered service, or null
     */
    static IRunProcessService get() {
        return (IRunProcessService) GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
    }

    /**
     * @return true when the builds run for continuous integration
     */
    boolean isCIMode();

    ITalendProcessJavaProject getTalendJobJavaProject(Property property);

    /**
     * @return the code project of that kind of code (routines...), or null for a kind without one
     */
    ITalendProcessJavaProject getTalendCodeJavaProject(ERepositoryObjectType type);

    /**
     * Makes the libraries available to the code projects.
     */
    void updateLibraries(Set<String> libraries, IProgressMonitor monitor);
}
