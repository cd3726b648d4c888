// Stand-in for the host studio's org.talend.designer.runprocess.ProcessorException (failure to generate, build or run a job).
package org.talend.designer.runprocess;

/**
 * A job could not be generated, built or run.
 */
public class ProcessorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessorException(String message) {
        super(message);
    }

    public ProcessorException(Throwable cause) {
        super(cause);
    }
}
