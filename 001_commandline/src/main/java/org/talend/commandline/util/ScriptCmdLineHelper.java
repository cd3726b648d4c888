/*
 * Reads and writes properties files at the workspace root location. writeBuildProperties creates
 * build.properties when it is missing, loads it, sets one key, and rewrites the whole file.
 * getCISettingProperties loads ci-setting.properties only if it exists.
 */
package org.talend.commandline.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;

public class ScriptCmdLineHelper {

    public static final String BUILD_PROPERTIES_FILE_NAME = "build.properties";

    public static final String LICENSE_PATH_KEY = "license.path";

    public static final String CISETTING_PROPERTIES_FILE_NAME = "ci-setting.properties";

    public static void writeBuildProperties(final String key, final String value) throws IOException {
        File propertiesFile = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(BUILD_PROPERTIES_FILE_NAME).toFile();
        if (!propertiesFile.exists()) {
            propertiesFile.createNewFile();
        }
        Properties properties = new Properties();
        FileReader reader = new FileReader(propertiesFile);
        properties.load(reader);
        reader.close();
        // A blank value such as "  " leaves any existing entry as it was, but the file is still
        // rewritten with a fresh header.
        if (StringUtils.isNotBlank(value)) {
            properties.put(key, value);
        }
        Writer fileWriter = new FileWriter(propertiesFile);
        properties.store(fileWriter, "Update build properties");
        fileWriter.close();
    }

    public static Properties getCISettingProperties() throws IOException {
        Properties settingProperties = null;
        File propertiesFile = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(CISETTING_PROPERTIES_FILE_NAME)
                .toFile();
        if (propertiesFile.exists()) {
            FileReader reader = new FileReader(propertiesFile);
            settingProperties = new Properties();
            try {
                settingProperties.load(reader);
            } finally {
                reader.close();
            }
        }
        // Null means the file is absent, which callers must tell apart from an empty but existing
        // file.
        return settingProperties;
    }

}
