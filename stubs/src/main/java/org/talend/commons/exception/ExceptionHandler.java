// Stand-in for the host studio's org.talend.commons.exception.ExceptionHandler (logs exceptions through log4j).
package org.talend.commons.exception;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.talend.commons.CommonsPlugin;

public class ExceptionHandler {

    private static final Logger LOG = Logger.getLogger(ExceptionHandler.class);

    static {
        if (CommonsPlugin.isDebugMode()) {
            LOG.setLevel(Level.DEBUG);
        }
    }

    public static void process(Throwable ex) {
        LOG.error(ex.getMessage(), ex);
    }

    public static void logDebug(String message) {
        LOG.debug(message);
    }
}
