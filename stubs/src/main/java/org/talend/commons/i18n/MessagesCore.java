// Stand-in for the host studio's org.talend.commons.i18n.MessagesCore (base of the plug-ins' Messages classes).
package org.talend.commons.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up a key in a plug-in's resource bundle; a missing key gives "!key!".
 */
public class MessagesCore {

    public static String getString(String key, String pluginId, ResourceBundle resourceBundle) {
        if (resourceBundle == null) {
            return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            return resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public static String getString(String key, String pluginId, ResourceBundle resourceBundle, Object... args) {
        return MessageFormat.format(getString(key, pluginId, resourceBundle), args);
    }
}
