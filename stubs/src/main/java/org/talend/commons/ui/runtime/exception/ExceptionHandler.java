// Stand-in for the host studio's org.talend.commons.ui.runtime.exception.ExceptionHandler (headless: logs).
package org.talend.commons.ui.runtime.exception;

public class ExceptionHandler {

    public static void process(Throwable ex) {
        org.talend.commons.exception.ExceptionHandler.process(ex);
    }
}
