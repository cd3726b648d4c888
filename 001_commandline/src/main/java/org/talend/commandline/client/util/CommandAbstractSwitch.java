/*
 * Dispatches a server command to one case method by testing its runtime type in a fixed order and
 * casting it. Subclasses override only the cases they need; T is the result and E the checked
 * exception the cases may throw. The extension test runs before every concrete type. Each case
 * that is not overridden forwards to defaultCase, which, like caseNull, returns null. A subclass
 * that overrides only defaultCase therefore receives every non-null command.
 */
package org.talend.commandline.client.util;

import org.talend.commandline.client.command.ChangeStatusCommand;
import org.talend.commandline.client.command.ChangeVersionCommand;
import org.talend.commandline.client.command.DeleteItemsCommand;
import org.talend.commandline.client.command.ExecuteAllJobCommand;
import org.talend.commandline.client.command.ExecuteJobCommand;
import org.talend.commandline.client.command.ExportAllJobCommand;
import org.talend.commandline.client.command.ExportJobCommand;
import org.talend.commandline.client.command.IExtensionCommand;
import org.talend.commandline.client.command.ImportDatabaseMetadataCommand;
import org.talend.commandline.client.command.ImportDelimitedMetadataCommand;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.InitRemoteCommand;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commandline.client.command.LogoffProjectCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.client.command.StopServerCommand;

/**
 * Calls the case method of a command's type: null goes to caseNull, every extension command to
 * caseExtensionCommand, a command of no known type to defaultCase. Cases not overridden go to
 * defaultCase.
 *
 * @param <T> result type
 * @param <E> exception the cases may throw
 */
public abstract class CommandAbstractSwitch<T, E extends Exception> {

    public T doSwitch(JavaServerCommand command) throws E {
        if (command == null) {
            return caseNull();
        }
        // Checked first. A class such as SetUserComponentPathCommand, which extends
        // JavaServerCommand and implements IExtensionCommand, lands here and never reaches the
        // type tests below.
        if (command instanceof IExtensionCommand) {
            return caseExtensionCommand((IExtensionCommand) command);
        }
        // The remaining tests are instanceof checks taken in sequence, so the first matching class
        // wins. A subclass must come before its parent class if both are listed.
        if (command instanceof ChangeStatusCommand) {
            return caseChangeStatusCommand((ChangeStatusCommand) command);
        }
        if (command instanceof ChangeVersionCommand) {
            return caseChangeVersionCommand((ChangeVersionCommand) command);
        }
        if (command instanceof DeleteItemsCommand) {
            return caseDeleteItemsCommand((DeleteItemsCommand) command);
        }
        if (command instanceof ExecuteAllJobCommand) {
            return caseExecuteAllJobCommand((ExecuteAllJobCommand) command);
        }
        if (command instanceof ExecuteJobCommand) {
            return caseExecuteJobCommand((ExecuteJobCommand) command);
        }
        if (command instanceof ExportAllJobCommand) {
            return caseExportAllJobCommand((ExportAllJobCommand) command);
        }
        if (command instanceof ExportJobCommand) {
            return caseExportJobCommand((ExportJobCommand) command);
        }
        if (command instanceof ImportDatabaseMetadataCommand) {
            return caseImportDatabaseMetadataCommand((ImportDatabaseMetadataCommand) command);
        }
        if (command instanceof ImportDelimitedMetadataCommand) {
            return caseImportDelimitedMetadataCommand((ImportDelimitedMetadataCommand) command);
        }
        if (command instanceof InitLocalCommand) {
            return caseInitLocalCommand((InitLocalCommand) command);
        }
        if (command instanceof InitRemoteCommand) {
            return caseInitRemoteCommand((InitRemoteCommand) command);
        }
        if (command instanceof LogonProjectCommand) {
            return caseLogonProjectCommand((LogonProjectCommand) command);
        }
        if (command instanceof LogoffProjectCommand) {
            return caseLogoffProjectCommand((LogoffProjectCommand) command);
        }
        if (command instanceof StopServerCommand) {
            return caseStopServerCommand((StopServerCommand) command);
        }
        // Reached by a non-extension command whose type matches none of the tests above.
        return defaultCase(command);
    }

    /**
     * Like every case below, it forwards to defaultCase. Overriding defaultCase alone therefore
     * changes the fallback for all unhandled types at once.
     */
    public T caseChangeStatusCommand(ChangeStatusCommand command) throws E {
        return defaultCase(command);
    }

    public T caseChangeVersionCommand(ChangeVersionCommand command) throws E {
        return defaultCase(command);
    }

    public T caseDeleteItemsCommand(DeleteItemsCommand command) throws E {
        return defaultCase(command);
    }

    public T caseExecuteAllJobCommand(ExecuteAllJobCommand command) throws E {
        return defaultCase(command);
    }

    public T caseExecuteJobCommand(ExecuteJobCommand command) throws E {
        return defaultCase(command);
    }

    public T caseExportAllJobCommand(ExportAllJobCommand command) throws E {
        return defaultCase(command);
    }

    public T caseExportJobCommand(ExportJobCommand command) throws E {
        return defaultCase(command);
    }

    public T caseImportDatabaseMetadataCommand(ImportDatabaseMetadataCommand command) throws E {
        return defaultCase(command);
    }

    public T caseImportDelimitedMetadataCommand(ImportDelimitedMetadataCommand command) throws E {
        return defaultCase(command);
    }

    public T caseInitLocalCommand(InitLocalCommand command) throws E {
        return defaultCase(command);
    }

    public T caseInitRemoteCommand(InitRemoteCommand command) throws E {
        return defaultCase(command);
    }

    public T caseLogonProjectCommand(LogonProjectCommand command) throws E {
        return defaultCase(command);
    }

    public T caseLogoffProjectCommand(LogoffProjectCommand command) throws E {
        return defaultCase(command);
    }

    public T caseStopServerCommand(StopServerCommand command) throws E {
        return defaultCase(command);
    }

    /**
     * Precondition: the argument must also be a JavaServerCommand, as it always is when doSwitch
     * calls this. Otherwise the cast throws ClassCastException.
     */
    public T caseExtensionCommand(IExtensionCommand command) throws E {
        return defaultCase((JavaServerCommand) command);
    }

    /**
     * Returns null unless overridden. A subclass whose result must not be null can override it to
     * supply a value or throw E.
     */
    public T caseNull() throws E {
        return null;
    }

    /**
     * The shared fallback, returning null unless overridden. Every case method that is not
     * overridden ends here.
     */
    public T defaultCase(JavaServerCommand command) throws E {
        return null;
    }
}
