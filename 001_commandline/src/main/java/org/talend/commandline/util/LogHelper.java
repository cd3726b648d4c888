/*
 * A static front to one log4j logger; error logs the throwable's message together with its stack
 * trace.
 */
package org.talend.commandline.util;

import org.apache.log4j.Logger;

/**
 * Log of the command line (log4j).
 */
public final class LogHelper {

    private static Logger log = Logger.getLogger(LogHelper.class);

    private LogHelper() {
    }

    public static void info(String message) {
        log.info(message);
    }

    public static void error(Throwable e) {
        log.error(e.getMessage(), e);
    }
}
