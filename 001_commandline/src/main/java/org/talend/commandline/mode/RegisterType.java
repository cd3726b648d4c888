package org.talend.commandline.mode;

/**
 * The connection kind a contributed command, option or argument is registered for (attribute filterType).
 */
public enum RegisterType {
    ALL,
    LOCAL,
    REMOTE;

    /**
     * The type of this name ("all", "local", "remote"), ignoring case; null for null or an unknown name.
     */
    public static RegisterType getType(String filterType) {
        if (filterType != null) {
            for (RegisterType type : values()) {
                if (type.name().equalsIgnoreCase(filterType.trim())) {
                    return type;
                }
            }
        }
        return null;
    }
}
