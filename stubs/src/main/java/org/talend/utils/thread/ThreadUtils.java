// Stand-in for the host studio's org.talend.utils.thread.ThreadUtils (sleeping).
package org.talend.utils.thread;

public class ThreadUtils {

    /**
     * Sleeps the given ms.
     *
     * @return false when the sleep was interrupted
     */
    public static boolean waitTimeBool(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
