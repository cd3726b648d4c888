/*
 * Loads command execution listeners from the org.talend.commandline.commandExecuteListener
 * extension point and dispatches before and after events to them. The singleton is created on the
 * first getInstance call, and its constructor runs init once. init reads the configuration
 * elements, instantiates and configures the valid listeners, and sorts them by priority level. The
 * manager also holds a shared print writer and mode, which the CommandExecuteEvent constructor
 * reads. So setPrintWriter and setMode need to be called before events are created, or the events
 * carry null values.
 */
package org.talend.commandline.command.execute.listener;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.commandline.mode.Mode;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;

public final class CommandExecuteListenerManager {

    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private static CommandExecuteListenerManager instance;

    /**
     * This guard makes the registry read and listener creation happen only once per instance.
     */
    private boolean init = false;

    private IConfigurationElement[] configurationElements;

    private List<ICommandExecuteListener> listeners;

    private PrintWriter printWriter;

    private Mode mode;

    private CommandExecuteListenerManager() {
        init();
    }

    public static CommandExecuteListenerManager getInstance() {
        if (instance == null) {
            instance = new CommandExecuteListenerManager();
        }
        return instance;
    }

    /**
     * Listeners sorted by ascending priority level.
     * 
     * @return the listeners
     */
    public List<ICommandExecuteListener> getListeners() {
        return listeners;
    }

    /**
     * Getter for printWriter.
     * 
     * @return the printWriter
     */
    public PrintWriter getPrintWriter() {
        return printWriter;
    }

    /**
     * Sets the printWriter.
     * 
     * @param printWriter the printWriter to set
     */
    public void setPrintWriter(PrintWriter printWriter) {
        this.printWriter = printWriter;
    }

    /**
     * Getter for mode.
     * 
     * @return the mode
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Sets the mode.
     * 
     * @param mode the mode to set
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    private void init() {
        if (!init) {
            init = true;
            // The list must exist before createListeners adds to it.
            this.listeners = new ArrayList<ICommandExecuteListener>();

            IExtensionRegistry registry = Platform.getExtensionRegistry();
            configurationElements = registry.getConfigurationElementsFor("org.talend.commandline.commandExecuteListener");

            createListeners();

            // Ascending by level, so Low(-1) runs before High(1). Collections.sort is stable, so
            // equal levels keep their registry order. Before and after events both use this same
            // order.
            Collections.sort(listeners, new Comparator<ICommandExecuteListener>() {

                @Override
                public int compare(ICommandExecuteListener o1, ICommandExecuteListener o2) {
                    int level1 = o1.getPriority().getLevel();
                    int level2 = o2.getPriority().getLevel();
                    if (level1 > level2) {
                        return 1;
                    } else if (level1 < level2) {
                        return -1;
                    }
                    return 0;
                }

            });
        }
    }

    private void createListeners() {
        // Each element is checked for a name, a class and a priority. A failing element is
        // reported and skipped while the rest are still processed.
        for (IConfigurationElement element : configurationElements) {
            String name = element.getAttribute("name");
            String desc = element.getAttribute("desc");
            String priorityStr = element.getAttribute("priority");
            // The priority attribute must exactly match a constant name such as "High". A missing
            // or misspelled value gives null, and that element is dropped below without falling
            // back to the default.
            ExecutePriority priority = ExecutePriority.indexof(priorityStr);
            String clazz = element.getAttribute("class");

            if (!this.checkString(name)) {
                ExceptionHandler.process(new IllegalArgumentException("Listener must have name"));
                continue;
            }

            if (!checkString(clazz)) {
                ExceptionHandler.process(new IllegalArgumentException("Listener must have class attribute for extension: "
                        + name));
                continue;
            }

            if (priority == null) {
                ExceptionHandler.process(new IllegalArgumentException("Error priority: " + priorityStr + "for extension:"
                        + name));
                continue;
            }

            try {
                Object classinstance = element.createExecutableExtension("class");
                // Instances that are not AbstractCommandExecuteListener are dropped without any
                // report.
                if (classinstance instanceof AbstractCommandExecuteListener) {
                    AbstractCommandExecuteListener cmdExeListener = (AbstractCommandExecuteListener) classinstance;
                    cmdExeListener.setName(name);
                    cmdExeListener.setDesc(desc);
                    cmdExeListener.setPriority(priority);

                    listeners.add(cmdExeListener);
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Returns true only for non-null text that is not blank after trimming, so "  " fails.
     */
    private boolean checkString(String value) {
        return value == null || "".equals(value.trim()) ? false : true;
    }

    /**
     * A null event is ignored. An exception from one listener propagates immediately and stops the
     * remaining listeners.
     */
    public void handleBeforeEvent(CommandExecuteEvent event) throws Exception {
        if (event == null) {
            return;
        }
        for (ICommandExecuteListener listener : this.getListeners()) {
            listener.beforeExecute(event);
        }
    }

    /**
     * Works like handleBeforeEvent, including the early stop when a listener throws.
     */
    public void handleAfterEvent(CommandExecuteEvent event) throws Exception {
        if (event == null) {
            return;
        }
        for (ICommandExecuteListener listener : this.getListeners()) {
            listener.afterExecute(event);
        }
    }

}
