// Stand-in for the host studio's components provider service: its preferences are kept in a file of the workspace.
package org.talend.core.ui.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The preferences are the properties file ".settings/org.talend.designer.components.localprovider.prefs" of the
 * workspace.
 */
public class ComponentsLocalProviderService implements IComponentsLocalProviderService {

    @Override
    public IPreferenceStore getPreferenceStore() {
        final File file = ResourcesPlugin.getWorkspace().getRoot().getLocation()
                .append(".settings/org.talend.designer.components.localprovider.prefs").toFile(); //$NON-NLS-1$
        return new IPreferenceStore() {

            @Override
            public String getString(String name) {
                return load(file).getProperty(name, ""); //$NON-NLS-1$
            }

            @Override
            public void setValue(String name, String value) {
                // Each call rereads the whole file and writes it back at once. The studio's
                // preference store keeps values in memory until it is saved.
                Properties properties = load(file);
                properties.setProperty(name, value == null ? "" : value); //$NON-NLS-1$
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    properties.store(out, null);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot save " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        };
    }

    private static Properties load(File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return properties;
    }
}
