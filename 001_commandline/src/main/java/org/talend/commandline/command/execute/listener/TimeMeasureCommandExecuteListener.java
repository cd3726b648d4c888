/*
 * In debug mode, logs a command's name, its start and finish times and the elapsed milliseconds
 * through the debug handler. beforeExecute stores the start time in a field that afterExecute
 * reads, so each before call must come before its matching after call. Two overlapping commands on
 * one instance would overwrite each other's start time.
 */
package org.talend.commandline.command.execute.listener;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.talend.commons.CommonsPlugin;
import org.talend.commons.runtime.debug.TalendDebugHandler;

public class TimeMeasureCommandExecuteListener extends AbstractCommandExecuteListener implements ICommandExecuteListener {

    /**
     * The start time is held in this one field, which every call on the instance shares.
     */
    private long time;

    /**
     * Produces text such as "14:03:07.250".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    public void beforeExecute(CommandExecuteEvent event) throws Exception {
        if (CommonsPlugin.isDebugMode()) {
            time = System.currentTimeMillis();
            log("");
            // The explicit command name is used first, and the command's toString is the fallback.
            String commandStr = event.commandName;
            if (commandStr == null && event.command != null) {
                commandStr = event.command.toString();
            }
            if (commandStr != null) {
                log(MessageFormat.format("$$$ Start to execute command:> {0}", commandStr));
            }

            log(MessageFormat.format("$$$ Command start at \"{0}\"", dateFormat.format(new Date())));
        }
    }

    public void afterExecute(CommandExecuteEvent event) throws Exception {
        if (CommonsPlugin.isDebugMode()) {
            log(MessageFormat.format("$$$ Command finished at \"{0}\"", dateFormat.format(new Date())));
            // For example, a start at 1000 and a finish at 1450 logs about 450 ms.
            long spentTime = (System.currentTimeMillis() - time);
            log(MessageFormat.format("$$$ Spent about {0} ms", spentTime));
        }
    }

    private void log(String messages) {
        // The second argument is true only when not running headless.
        TalendDebugHandler.debug(messages, !CommonsPlugin.isHeadless(), true);
    }
}
