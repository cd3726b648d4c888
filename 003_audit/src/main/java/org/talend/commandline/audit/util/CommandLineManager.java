/*
 * Holds a single shared map from audit id to the command id of the populate command that created
 * that audit. Populate writes to it and generate reads from it.
 */
package org.talend.commandline.audit.util;

import java.util.HashMap;
import java.util.Map;

public class CommandLineManager {

    private Map<String, Integer> commandWithAuditIdMap;

    private static CommandLineManager manager;

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static CommandLineManager getInstance() {
        if (manager == null) {
            manager = new CommandLineManager();
        }
        return manager;
    }

    /**
     * The map is created on first access, and a put with an existing audit id replaces the old
     * command id.
     */
    public Map<String, Integer> getCommandWithAuditIdMap() {
        if (commandWithAuditIdMap == null) {
            commandWithAuditIdMap = new HashMap<String, Integer>();
        }
        return commandWithAuditIdMap;
    }

}
