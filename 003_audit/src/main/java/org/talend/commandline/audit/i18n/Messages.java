/*
 * Looks up localized messages in the "messages" bundle and delegates the lookup and argument
 * formatting to MessagesCore, tagging each lookup with this plugin's id.
 */
package org.talend.commandline.audit.i18n;

import java.util.ResourceBundle;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "org.talend.commandline.audit"; //$NON-NLS-1$

    /**
     * Loaded once at class initialization; ResourceBundle.getBundle throws
     * MissingResourceException if the bundle is absent.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        return getString(key, PLUGIN_ID, resourceBundle);
    }

    /**
     * A call with only a key picks the single-argument overload, since Java prefers the
     * fixed-arity method over varargs.
     */
    public static String getString(String key, Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, resourceBundle, args);
    }
}
