/*
 * Finds a named implementation contributed through an Eclipse extension point and instantiates its
 * class attribute.
 */
package org.talend.commandline.util;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public final class ClassImplementationHelper {
    
    private static final String EXTENSION_NAME = "org.talend.commandline.class_implementation";

    private static final String NAME = "name";

    private static final String CLASS = "class";

    private ClassImplementationHelper() {
        
    }
    
    /**
     * Names are matched ignoring case, and the first matching configuration element wins. No match
     * gives null. Any exception, such as a missing extension point or a null name, is logged and
     * also gives null.
     */
    public static Object getImplementationClass(String name) {
        try {
            IExtensionPoint pt = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_NAME);
            for(IExtension extension : pt.getExtensions()) {
                for(IConfigurationElement configurationElement : extension.getConfigurationElements()) {
                    if(name.equalsIgnoreCase(configurationElement.getAttribute(NAME))) {
                        return configurationElement.createExecutableExtension(CLASS);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.error(e);
        }
        return null;
    }

}
