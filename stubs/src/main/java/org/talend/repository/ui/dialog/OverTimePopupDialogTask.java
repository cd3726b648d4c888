// Stand-in for the host studio's org.talend.repository.ui.dialog.OverTimePopupDialogTask (a task that shows a
// waiting dialog when it runs long).
package org.talend.repository.ui.dialog;

/**
 * A task run in the calling thread; the host shows a waiting dialog when it runs long, the command line shows none.
 */
public abstract class OverTimePopupDialogTask<T> {

    public abstract T run() throws Throwable;

    public void setNeedWaitingProgressJob(boolean needWaitingProgressJob) {
        // no dialog to wait in
    }

    public T runTask() throws Throwable {
        return run();
    }
}
