/*
 * Regenerates the Maven POM files for repository items. setValues reads an optional ITEM_FILTER
 * and the WITH_DEPENDENCIES flag into the server command. execute requires a login, then wraps the
 * work in a repository work unit. Inside that unit, a workspace runnable runs the aggregator
 * helper's POM sync while the workspace root is locked. A missing filter falls back to the default
 * POM filter, and failures are reported to the exception handler instead of being thrown.
 */
package org.talend.commandline.command.execute;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.talend.commandline.client.command.extension.RegenerateAllPomsCommand;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.maven.tools.AggregatorPomsHelper;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.repository.RepositoryWorkUnit;

public class RegenerateAllPomsExecuteCommand extends AbstractExecuteCommand {

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();
        
        if (commandLine == null || option == null) {
            return;
        }
        
        setOptionValue(commandLine, "ITEM_FILTER");
        hasOptionValue(commandLine, "WITH_DEPENDENCIES");
    }
    
    @Override
    public RegenerateAllPomsCommand getServerCommand() {
       return (RegenerateAllPomsCommand) super.getServerCommand();
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();

        checkLogged();

        // The string is only the label of the work unit.
        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("Command RegenerateAllPoms") {

            @Override
            protected void run() {
                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor monitor) throws CoreException {

                        // The server command is read when the runnable runs, not when execute
                        // builds it.
                        RegenerateAllPomsCommand command = getServerCommand();
                        
                        String itemFilter = command.getItemFilter();
                        
                        // Only null triggers the default, so an empty filter string is passed on
                        // unchanged.
                        if (itemFilter == null) {
                            itemFilter = PomIdsHelper.getPomFilter();
                        }
                        
                        // Sync failures are reported here and swallowed, so the command still
                        // returns null after a failed regeneration.
                        try {
                            new AggregatorPomsHelper().syncAllPomsWithoutProgress(monitor, itemFilter, command.withDependencies());
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }

                };

                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    // Using the root as the scheduling rule blocks other workspace operations on
                    // any resource while POMs are rewritten. AVOID_UPDATE lets the workspace hold
                    // back resource change notifications until the runnable ends.
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }

            }
        };
        
        workUnit.setAvoidUnloadResources(true);
        // The factory receives the configured work unit, which in turn starts the workspace
        // operation above.
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(workUnit);

        return null;
    }

}
