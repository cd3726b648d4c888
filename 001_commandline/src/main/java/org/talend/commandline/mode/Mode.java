package org.talend.commandline.mode;

/**
 * The ways the command line runs: NORMAL runs the launch arguments, SHELL reads a console, SERVER serves socket
 * clients (commands queued), SERVER_SHELL is the former server shell (nothing starts it; a handler in it shows that it
 * is not supported), SERVER_JAVA_PROTOCOL is the framed protocol of the Java client.
 */
public enum Mode {
    NORMAL,
    SHELL,
    SERVER,
    SERVER_SHELL,
    SERVER_JAVA_PROTOCOL;

    /**
     * The mode of this name, ignoring case; null for null or an unknown name.
     */
    public static Mode index(String name) {
        if (name != null) {
            for (Mode mode : values()) {
                if (mode.name().equalsIgnoreCase(name.trim())) {
                    return mode;
                }
            }
        }
        return null;
    }
}
