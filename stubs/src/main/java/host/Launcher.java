// Stand-in for the host studio's launcher (the OSGi framework start and the Eclipse application launcher).
package host;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the program as the host does: <code>-application ID -data WORKSPACE [arguments...]</code>.
 * <ol>
 * <li>every <code>plugin.xml</code> on the class path, with the <code>META-INF/MANIFEST.MF</code> beside it, goes into an
 * Eclipse extension registry (non-OSGi mode) that becomes the default registry;</li>
 * <li>one {@link Bundle} per plug-in; the Bundle-Activators of the program's plug-ins are started (those of the
 * <code>org.eclipse.*</code> framework jars need a real OSGi framework and are not);</li>
 * <li>the application extension named by <code>-application</code> is created and started with the other arguments.</li>
 * </ol>
 */
public class Launcher {

    public static final String APPLICATIONS = "org.eclipse.core.runtime.applications"; //$NON-NLS-1$

    private static final Object MASTER_TOKEN = new Object();

    private static final Map<String, Bundle> BUNDLES = new LinkedHashMap<String, Bundle>();

    private static String commands = ""; //$NON-NLS-1$

    public static void main(String[] args) throws Exception {
        Object result = launch(args);
        System.exit(result instanceof Integer ? (Integer) result : 0);
    }

    /**
     * Starts the host and runs the application given by <code>-application</code>.
     *
     * @return the application's result, or 1 when the application is unknown
     */
    public static Object launch(String[] args) throws Exception {
        String appId = null;
        String data = null;
        List<String> appArgs = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            line.append(args[i]).append('\n');
            if ("-application".equals(args[i]) && i + 1 < args.length) { //$NON-NLS-1$
                appId = args[++i];
                line.append(appId).append('\n');
            } else if ("-data".equals(args[i]) && i + 1 < args.length) { //$NON-NLS-1$
                data = args[++i];
                line.append(data).append('\n');
            } else if (!"-nosplash".equals(args[i]) && !"-consoleLog".equals(args[i])) { //$NON-NLS-1$ //$NON-NLS-2$
                appArgs.add(args[i]);
            }
        }
        commands = line.toString();
        File workspace = new File(data == null ? "workspace" : data).getAbsoluteFile(); //$NON-NLS-1$
        workspace.mkdirs();
        System.setProperty("osgi.instance.area", workspace.getPath()); //$NON-NLS-1$
        startPlatform();
        if (appId == null) {
            System.err.println("No application id given: use -application ID"); //$NON-NLS-1$
            return 1;
        }
        IExtension extension = Platform.getExtensionRegistry().getExtension(APPLICATIONS, appId);
        if (extension == null) {
            System.err.println("Application \"" + appId + "\" could not be found in the registry."); //$NON-NLS-1$ //$NON-NLS-2$
            return 1;
        }
        IConfigurationElement run = extension.getConfigurationElements()[0].getChildren("run")[0]; //$NON-NLS-1$
        IApplication application = (IApplication) run.createExecutableExtension("class"); //$NON-NLS-1$
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put(IApplicationContext.APPLICATION_ARGS, appArgs.toArray(new String[appArgs.size()]));
        IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(Launcher.class.getClassLoader(),
                new Class<?>[] { IApplicationContext.class }, (proxy, method, margs) -> {
                    if ("getArguments".equals(method.getName())) { //$NON-NLS-1$
                        return arguments;
                    }
                    return null;
                });
        Object result = application.start(context);
        if (IApplication.EXIT_RESTART.equals(result)) {
            System.out.println("The application asks for a restart."); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Builds the extension registry and the bundles from the plug-ins on the class path, then starts their
     * activators. Done once per JVM.
     */
    public static synchronized void startPlatform() throws Exception {
        if (!BUNDLES.isEmpty()) {
            return;
        }
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, MASTER_TOKEN, null);
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
        ClassLoader loader = Launcher.class.getClassLoader();
        Enumeration<URL> pluginXmls = loader.getResources("plugin.xml"); //$NON-NLS-1$
        List<Bundle> toStart = new ArrayList<Bundle>();
        while (pluginXmls.hasMoreElements()) {
            URL pluginXml = pluginXmls.nextElement();
            String root = pluginXml.toString().substring(0, pluginXml.toString().length() - "plugin.xml".length()); //$NON-NLS-1$
            Manifest manifest;
            try (InputStream in = new URL(root + "META-INF/MANIFEST.MF").openStream()) { //$NON-NLS-1$
                manifest = new Manifest(in);
            }
            Attributes main = manifest.getMainAttributes();
            String name = main.getValue("Bundle-SymbolicName"); //$NON-NLS-1$
            if (name == null) {
                continue;
            }
            name = name.split(";")[0].trim(); //$NON-NLS-1$
            Bundle bundle = createBundle(name, root, main);
            BUNDLES.put(name, bundle);
            try (InputStream in = pluginXml.openStream()) {
                registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, MASTER_TOKEN);
            }
            if (main.getValue("Bundle-Activator") != null && !name.startsWith("org.eclipse.")) { //$NON-NLS-1$ //$NON-NLS-2$
                toStart.add(bundle);
            }
        }
        for (Bundle bundle : toStart) {
            String activator = bundle.getHeaders().get("Bundle-Activator").trim(); //$NON-NLS-1$
            BundleActivator instance = (BundleActivator) Class.forName(activator).getDeclaredConstructor().newInstance();
            instance.start(bundle.getBundleContext());
        }
    }

    /**
     * @return the bundle of the plug-in with this symbolic name, or null
     */
    public static Bundle getBundle(String symbolicName) {
        return BUNDLES.get(symbolicName);
    }

    private static Bundle createBundle(String name, String root, Attributes main) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        for (Object key : main.keySet()) {
            headers.put(key.toString(), main.getValue(key.toString()));
        }
        Bundle[] self = new Bundle[1];
        BundleContext context = (BundleContext) Proxy.newProxyInstance(Launcher.class.getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getProperty": //$NON-NLS-1$
                        return "eclipse.commands".equals(args[0]) ? commands : System.getProperty((String) args[0]); //$NON-NLS-1$
                    case "getBundle": //$NON-NLS-1$
                        // getBundle() with no argument gives this plug-in's bundle.
                        // getBundle(long) and getBundle(String) give null here, unlike an OSGi
                        // context, which looks up the installed bundle.
                        return args == null ? self[0] : null;
                    case "getBundles": //$NON-NLS-1$
                        return BUNDLES.values().toArray(new Bundle[BUNDLES.size()]);
                    default:
                        // Every other context method, such as registerService, getServiceReference
                        // or getDataFile, does nothing and returns false, zero or null, where an
                        // OSGi framework would act on the call.
                        return defaultValue(method.getReturnType());
                    }
                });
        self[0] = (Bundle) Proxy.newProxyInstance(Launcher.class.getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSymbolicName": //$NON-NLS-1$
                        return name;
                    case "getEntry": //$NON-NLS-1$
                        return entry(root, (String) args[0]);
                    case "getResource": //$NON-NLS-1$
                        // getResource searches the launcher's whole class path rather than this
                        // bundle's class space. A path present in several plug-ins therefore
                        // resolves to the first one found there.
                        return Launcher.class.getClassLoader().getResource((String) args[0]);
                    case "getBundleContext": //$NON-NLS-1$
                        return context;
                    case "getHeaders": //$NON-NLS-1$
                        return headers;
                    case "getState": //$NON-NLS-1$
                        // Every bundle reports ACTIVE, including those whose activator was never
                        // started.
                        return Bundle.ACTIVE;
                    case "loadClass": //$NON-NLS-1$
                        // loadClass resolves any class visible to the launcher's class loader, not
                        // only the classes this bundle could see under OSGi.
                        return Class.forName((String) args[0]);
                    case "toString": //$NON-NLS-1$
                        return name;
                    case "hashCode": //$NON-NLS-1$
                        return name.hashCode();
                    case "equals": //$NON-NLS-1$
                        return proxy == args[0];
                    default:
                        return defaultValue(method.getReturnType());
                    }
                });
        return self[0];
    }

    private static URL entry(String root, String path) throws Exception {
        String relative = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
        URL url = new URL(root + relative);
        if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
            return new File(url.toURI()).exists() ? url : null;
        }
        try (InputStream in = url.openStream()) {
            return url;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == short.class) {
            return 0;
        }
        return null;
    }
}
