// Stand-in for the host studio's org.talend.repository.ui.utils.Log4jPrefsSettingManager (project log4j settings).
package org.talend.repository.ui.utils;

/**
 * Keeps a project's log4j settings in step with the studio before a build. The stand-in's builds take the log4j
 * level from the build's own choices only, so there is nothing to bring in step.
 */
public class Log4jPrefsSettingManager {

    private static final Log4jPrefsSettingManager INSTANCE = new Log4jPrefsSettingManager();

    public static Log4jPrefsSettingManager getInstance() {
        return INSTANCE;
    }

    public void checkLog4jState() {
        // nothing to bring in step: see the class comment
    }
}
