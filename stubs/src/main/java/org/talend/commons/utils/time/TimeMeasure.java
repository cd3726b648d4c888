// Stand-in for the host studio's org.talend.commons.utils.time.TimeMeasure (named stopwatches printed on demand).
package org.talend.commons.utils.time;

import java.util.HashMap;
import java.util.Map;

/**
 * Stopwatches by key. Nothing is measured unless {@link #measureActive}; times are printed only if {@link #display}
 * (and, for steps, {@link #displaySteps}).
 */
public class TimeMeasure {

    public static boolean display = false;

    public static boolean displaySteps = false;

    public static boolean measureActive = false;

    private static final Map<String, long[]> TIMERS = new HashMap<String, long[]>();

    public static synchronized void begin(String key) {
        if (measureActive) {
            long now = System.currentTimeMillis();
            TIMERS.put(key, new long[] { now, now });
            if (display) {
                System.out.println("Start '" + key + "' ..."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * @return the ms since the previous step (or the begin), -1 when the key is not measured
     */
    public static synchronized long step(String key, String stepName) {
        long[] timer = TIMERS.get(key);
        if (!measureActive || timer == null) {
            return -1;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - timer[1];
        timer[1] = now;
        if (display && displaySteps) {
            System.out.println("-> '" + key + "', step '" + stepName + "': " + elapsed + " ms (total " + (now - timer[0]) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + " ms)"); //$NON-NLS-1$
        }
        return elapsed;
    }

    /**
     * @return the ms since the begin, -1 when the key is not measured
     */
    public static synchronized long end(String key) {
        long[] timer = TIMERS.remove(key);
        if (!measureActive || timer == null) {
            return -1;
        }
        long elapsed = System.currentTimeMillis() - timer[0];
        if (display) {
            System.out.println("End '" + key + "': " + elapsed + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return elapsed;
    }
}
