/*
 * Subclasses override only the cases they handle and call doSwitch to reach them. Both the result
 * type and the checked exception come from the type parameters. cmdProcessor is never read here;
 * it is only passed unchanged to whichever case is chosen.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.ExecuteJobOnServerCommand;
import org.talend.commandline.client.command.ExportItemsCommand;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.ImportItemsCommand;

/**
 * Calls the case method of an extension command's type. Every case returns null unless
 * overridden; a command of no known type goes to defaultCase.
 *
 * @param <T> result type
 * @param <E> exception the cases may throw
 */
public abstract class AbstractExtensionCommandSwitch<T, E extends Exception> {

    /**
     * Tests the command's type in a fixed order and returns from the first match, so a class that
     * matched two checks would reach only the earlier case. A null command fails every instanceof
     * test and is passed to defaultCase.
     */
    public T doSwitch(IExtensionCommand command, Object cmdProcessor) throws E {
        if (command instanceof SetUserComponentPathCommand) {
            return caseSetUserComponentPathCommand((SetUserComponentPathCommand) command, cmdProcessor);
        }
        if (command instanceof ExecuteReportCommand) {
            return caseExecuteReportCommand((ExecuteReportCommand) command, cmdProcessor);
        }
        if (command instanceof ImportItemsCommand) {
            return caseImportItemsCommand((ImportItemsCommand) command, cmdProcessor);
        }
        if (command instanceof ExportItemsCommand) {
            return caseExportItemsCommand((ExportItemsCommand) command, cmdProcessor);
        }
        if (command instanceof CommandGroupCommand) {
            return caseCommandGroupCommand((CommandGroupCommand) command, cmdProcessor);
        }
        if (command instanceof ExecuteJobOnServerCommand) {
            return caseExecuteJobOnServerCommand((ExecuteJobOnServerCommand) command, cmdProcessor);
        }
        if (command instanceof CreateJobCommand) {
            return caseCreateJobCommand((CreateJobCommand) command, cmdProcessor);
        }
        if (command instanceof DeployJobToServerCommand) {
            return caseDeployJobToServerCommand((DeployJobToServerCommand) command, cmdProcessor);
        }
        // Comes after every specific check, so it catches any AbstractServerCommand subclass
        // without a case of its own. Moving it earlier would hide later cases for such classes.
        if (command instanceof AbstractServerCommand) {
            return caseExtensionServerCommand((AbstractServerCommand) command, cmdProcessor);
        }
        return defaultCase(command, cmdProcessor);
    }

    /**
     * Each of these cases returns null unless overridden, so callers must accept null from
     * doSwitch for any case a subclass leaves alone.
     */
    public T caseSetUserComponentPathCommand(SetUserComponentPathCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseExecuteReportCommand(ExecuteReportCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseImportItemsCommand(ImportItemsCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseExportItemsCommand(ExportItemsCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseCommandGroupCommand(CommandGroupCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseExecuteJobOnServerCommand(ExecuteJobOnServerCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseCreateJobCommand(CreateJobCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseDeployJobToServerCommand(DeployJobToServerCommand command, Object cmdProcessor) throws E {
        return null;
    }

    public T caseExtensionServerCommand(AbstractServerCommand command, Object cmdProcessor) throws E {
        return null;
    }

    /**
     * An extension command of no known type fails.
     */
    public T defaultCase(IExtensionCommand command, Object cmdProcessor) throws E {
        // With a null command, command.getClass() throws a NullPointerException before this
        // message is built.
        throw new IllegalStateException("Unknown extension command " + command.getClass().getName()); //$NON-NLS-1$
    }
}
