// Stand-in for the host studio's org.talend.core.context.Context (the session's named properties).
package org.talend.core.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Session properties, e.g. "repositoryContext" and "commandlineContext". One instance, shared by
 * CorePlugin.getContext() and CoreRuntimePlugin.getInstance().getContext().
 */
public class Context {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public synchronized Object getProperty(String key) {
        return properties.get(key);
    }

    public synchronized void putProperty(String key, Object value) {
        properties.put(key, value);
    }
}
