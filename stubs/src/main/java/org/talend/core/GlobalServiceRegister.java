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

    private IConfigurationElement findElement(Class<?> klass) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null) {
            return null;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(SERVICE_POINT)) {
            String serviceId = element.getAttribute("serviceId"); //$NON-NLS-1$
            if (klass.getName().equals(serviceId) || klass.getSimpleName().equals(serviceId)) {
                return element;
            }
        }
        return null;
    }
}
