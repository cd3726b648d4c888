package org.talend.commandline.client.command.extension;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.util.HelpFormatter;

/**
 * The server side of a contributed command: reads the parsed options into its server command,
 * then executes it.
 */
public interface IExecuteCommand {

    void setServerCommand(AbstractServerCommand serverCommand);

    AbstractServerCommand getServerCommand();

    /**
     * @param mode the name of the handler's mode
     */
    void setParameters(PrintWriter printWriter, String mode, HelpFormatter helpFormatter);

    void checkInitialized();

    void checkLogged();

    void checkLog4jState();

    void setValues(CommandLine commandLine, Option option) throws Exception;

    Object execute() throws Exception;

    void processOutput() throws IOException;
}
