// Stand-in for the host studio's org.talend.commons.utils.threading.ExecutionLimiterImproved (delayed, limited execution).
package org.talend.commons.utils.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link #execute(boolean, Object)} on another thread once the delay has passed after a start; starts while an
 * execution is pending are ignored.
 */
public abstract class ExecutionLimiterImproved {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ExecutionLimiter"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });

    private final long timeBeforeNewExecution;

    private final boolean finalExecution;

    private boolean pending;

    /**
     * @param timeBeforeNewExecution the delay in ms before an execution
     * @param finalExecution passed to execute as isFinalExecution
     */
    public ExecutionLimiterImproved(long timeBeforeNewExecution, boolean finalExecution) {
        this.timeBeforeNewExecution = timeBeforeNewExecution;
        this.finalExecution = finalExecution;
    }

    protected abstract void execute(boolean isFinalExecution, Object data);

    /**
     * @return true when an execution was scheduled, false when one is already pending
     */
    public synchronized boolean startIfExecutable() {
        if (pending) {
            return false;
        }
        pending = true;
        SCHEDULER.schedule(() -> {
            try {
                execute(finalExecution, null);
            } finally {
                synchronized (ExecutionLimiterImproved.this) {
                    pending = false;
                }
            }
        }, timeBeforeNewExecution, TimeUnit.MILLISECONDS);
        return true;
    }
}
