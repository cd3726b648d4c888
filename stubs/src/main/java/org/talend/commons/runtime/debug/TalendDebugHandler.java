// Stand-in for the host studio's org.talend.commons.runtime.debug.TalendDebugHandler (debug output).
package org.talend.commons.runtime.debug;

import org.apache.log4j.Logger;

public class TalendDebugHandler {

    private static final Logger LOG = Logger.getLogger(TalendDebugHandler.class);

    /**
     * @param toConsole print the message on the standard output
     * @param toLog write the message to the log
     */
    public static void debug(String message, boolean toConsole, boolean toLog) {
        if (toConsole) {
            System.out.println(message);
        }
        if (toLog) {
            LOG.info(message);
        }
    }
}
