// Stand-in for the host studio's org.talend.core.model.metadata.builder.database.JDBCDriverLoader (JDBC drivers from jars).
package org.talend.core.model.metadata.builder.database;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;

public class JDBCDriverLoader {

    /**
     * @return a class loader over the jars that exist (others are left out)
     */
    public HotClassLoader getHotClassLoader(String[] jarPaths, String dbType, String version) {
        List<URL> urls = new ArrayList<URL>();
        for (String jarPath : jarPaths) {
            File jar = new File(jarPath);
            if (jar.isFile()) {
                try {
                    urls.add(jar.toURI().toURL());
                } catch (MalformedURLException e) {
                    // a file path always makes a URL
                }
            }
        }
        return new HotClassLoader(urls.toArray(new URL[urls.size()]), JDBCDriverLoader.class.getClassLoader());
    }

    /**
     * @return a new instance of the driver class, loaded through the class loader
     */
    public Driver getDriver(HotClassLoader loader, String[] jarPaths, String driverClass, String dbType, String version)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> klass = Class.forName(driverClass, true, loader);
        try {
            return (Driver) klass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException | NoSuchMethodException e) {
            InstantiationException instantiation = new InstantiationException(e.getMessage());
            instantiation.initCause(e);
            throw instantiation;
        }
    }
}
