/*
 * Resolves this plugin's strings through MessagesCore with a fixed plugin id and a bundle loaded
 * once at class initialisation. A missing bundle makes the class fail to initialise.
 */
package org.talend.commandline.util;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

/**
 * Looks up this plugin's strings in the bundle org.talend.commandline.util.messages.
 */
public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "org.talend.commandline.util.messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.commandline"; //$NON-NLS-1$

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }
}
