// Stand-in for the host studio's org.talend.core.model.metadata.builder.database.HotClassLoader (loads classes from jars).
package org.talend.core.model.metadata.builder.database;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over driver jars, falling back to the program's class path.
 */
public class HotClassLoader extends URLClassLoader {

    public HotClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
