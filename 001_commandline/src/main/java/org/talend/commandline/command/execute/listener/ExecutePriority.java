package org.talend.commandline.command.execute.listener;

/**
 * Seven priority levels, from -3 to 3, by which listeners are sorted in ascending order. indexof
 * maps a constant name back to its value.
 */
public enum ExecutePriority {

    Lowest(-3),
    Lower(-2),
    Low(-1),
    Normal(0),
    High(1),
    Higher(2),
    Highest(3);

    private int level;

    ExecutePriority(int level) {
        this.level = level;
    }

    public String getName() {
        return this.name();
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Matches the exact, case-sensitive constant name, so "high" gives null, as does a null name.
     */
    public static ExecutePriority indexof(String name) {
        if (name != null) {
            for (ExecutePriority priority : ExecutePriority.values()) {
                if (priority.getName().equals(name)) {
                    return priority;
                }

            }
            return null;
        } else {
            return null;
        }

    }
    
    /**
     * Normal has level 0.
     */
    public static ExecutePriority getDefault() {
        return ExecutePriority.Normal;
    }

}
