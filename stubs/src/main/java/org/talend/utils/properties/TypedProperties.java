// Stand-in for the host studio's org.talend.utils.properties.TypedProperties (properties read as typed values).
package org.talend.utils.properties;

import java.util.Properties;

public class TypedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * @return the value read as a boolean, null when the key is absent
     */
    public Boolean getBooleanValue(String key) {
        String value = getProperty(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }
}
