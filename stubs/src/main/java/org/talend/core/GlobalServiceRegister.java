// Stand-in for the host studio's org.talend.core.GlobalServiceRegister (services found through the extension registry).
package org.talend.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;

/**
 * Hands out the services contributed to the extension point <code>org.talend.core.runtime.service</code>: elements
 * <code>&lt;Service serviceId="INTERFACE" class="IMPLEMENTATION"/&gt;</code>, where serviceId is the service
 * interface's simple or full name. One instance per service; null when no plug-in contributes it.
 */
public class GlobalServiceRegister {

    public static final String SERVICE_POINT = "org.talend.core.runtime.service"; //$NON-NLS-1$

    private static final GlobalServiceRegister INSTANCE = new GlobalServiceRegister();

    private final Map<Class<?>, IService> services = new HashMap<Class<?>, IService>();

    /** The contributed elements by serviceId, read once from the registry (null until it exists). */
    private Map<String, IConfigurationElement> elements;

    public static GlobalServiceRegister getDefault() {
        return INSTANCE;
    }

    public boolean isServiceRegistered(Class<?> klass) {
        return findElement(klass) != null;
    }

    /**
     * @return the service implementing the interface, or null when none is registered
     */
    public synchronized IService getService(Class<?> klass) {
        IService service = services.get(klass);
        if (service == null) {
            IConfigurationElement element = findElement(klass);
            if (element != null) {
                try {
                    service = (IService) element.createExecutableExtension("class"); //$NON-NLS-1$
                    services.put(klass, service);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        return service;
    }

    private synchronized IConfigurationElement findElement(Class<?> klass) {
        if (elements == null) {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            if (registry == null) {
                return null;
            }
            elements = new HashMap<String, IConfigurationElement>();
            for (IConfigurationElement element : registry.getConfigurationElementsFor(SERVICE_POINT)) {
                elements.putIfAbsent(element.getAttribute("serviceId"), element); //$NON-NLS-1$
            }
        }
        IConfigurationElement element = elements.get(klass.getName());
        return element == null ? elements.get(klass.getSimpleName()) : element;
    }
}
