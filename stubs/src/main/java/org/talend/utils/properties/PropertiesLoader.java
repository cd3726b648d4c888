// Stand-in for the host studio's org.talend.utils.properties.PropertiesLoader (loads a properties resource).
package org.talend.utils.properties;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class PropertiesLoader {

    private static final Logger LOG = Logger.getLogger(PropertiesLoader.class);

    /**
     * @param anchor the class the resource sits beside (same package)
     * @return the properties of the resource; empty when it is missing or unreadable
     */
    public static TypedProperties getProperties(Class<?> anchor, String resourceName) {
        TypedProperties properties = new TypedProperties();
        try (InputStream in = anchor.getResourceAsStream(resourceName)) {
            if (in == null) {
                LOG.warn("Properties resource not found beside " + anchor.getName() + ": " + resourceName); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                properties.load(in);
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return properties;
    }
}
