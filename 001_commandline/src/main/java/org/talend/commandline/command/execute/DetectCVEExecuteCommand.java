/*
 * Scans the current project for items affected by entries in a CVE index file and writes a report.
 * setValues copies the index file, report file, version range and include-not-fixed options onto
 * the server command. execute runs the scan in a repository work unit that wraps a workspace
 * runnable holding the workspace root as its scheduling rule. The runnable loads the CVE data and
 * filters it by version range and the not-fixed flag. It then detects impacted items and writes a
 * report only when there are any. The work unit's result is what execute returns.
 */
package org.talend.commandline.command.execute;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talend.commandline.client.command.extension.DetectCVECommand;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IDetectCVEService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;

public class DetectCVEExecuteCommand extends AbstractExecuteCommand {

    @Override
    public DetectCVECommand getServerCommand() {
        return (DetectCVECommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option parentOption) throws Exception {
        checkServerCommand();

        if (commandLine == null || parentOption == null) {
            return;
        }

        setOptionValue(commandLine, "CVE_INDEX_FILE");
        setOptionValue(commandLine, "REPORT_FILE");
        setOptionValue(commandLine, "FROM_VERSION");
        setOptionValue(commandLine, "TO_VERSION");
        setOptionValue(commandLine, "INCLUDE_NOT_FIXED");
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkLogged();
        final DetectCVECommand cmd = getServerCommand();
        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("Command detectCVE") { //$NON-NLS-1$

            protected void run() {
                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    public void run(IProgressMonitor monitor) throws CoreException {
                        Project p = ProjectManager.getInstance().getCurrentProject();

                        IDetectCVEService detectService = (IDetectCVEService) GlobalServiceRegister.getDefault()
                                .getService(IDetectCVEService.class);

                        // The loaded set is replaced by its filtered version, so detection sees
                        // only CVEs within the from/to version range.
                        Set<IDetectCVEService.CVEData> cveDatas = detectService.loadCVEData(cmd.getCveDataBaseFile());
                        cveDatas = detectService.filterCVEData(cveDatas, cmd.getFromVersion(), cmd.getToVersion(),
                                cmd.includeNotFixed());
                        // The include-not-fixed flag is applied twice: once in filtering and once
                        // in detection.
                        List<IDetectCVEService.ImpactedItem> ipis = detectService.detect(p, cveDatas, cmd.includeNotFixed());
                        // When no items are impacted, no report is written at all.
                        if (!ipis.isEmpty()) {
                            File reportFile = null;
                            // An empty or missing report path leaves reportFile null, and that
                            // null is passed on to writeReport.
                            if (!StringUtils.isEmpty(cmd.getReportFile())) {
                                reportFile = new File(cmd.getReportFile());
                            }
                            detectService.writeReport(ipis, reportFile);
                        }
                    }
                };
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    // Locking the workspace root keeps other workspace operations out during the
                    // scan, and AVOID_UPDATE delays resource change notifications until the
                    // runnable finishes.
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
                    // A null result marks success.
                    result = null;
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                    // Only CoreException is caught; it is logged and turned into this failure text
                    // instead of being rethrown, while other exceptions pass through.
                    result = "detectCVE failed";
                }
            }
        };
        workUnit.setAvoidUnloadResources(true);
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(workUnit);

        // The caller receives null after a successful scan, or the failure text after a
        // CoreException.
        return workUnit.getResult();
    }

}
