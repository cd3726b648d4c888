// Stand-in for the host studio's loaded job (the designer's implementation of org.talend.core.model.process.IProcess).
package org.talend.designer.core;

import java.util.LinkedHashSet;
import java.util.Set;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;

/**
 * A job loaded from its item.
 */
public class JobProcess implements IProcess {

    private final ProcessItem processItem;

    public JobProcess(ProcessItem processItem) {
        this.processItem = processItem;
    }

    public ProcessItem getProcessItem() {
        return processItem;
    }

    @Override
    public IContextManager getContextManager() {
        return new IContextManager() {

            @Override
            public IContext getDefaultContext() {
                return getContext(processItem.getProcess().getDefaultContext());
            }
        };
    }

    private static IContext getContext(final String name) {
        return new IContext() {

            @Override
            public String getName() {
                return name;
            }
        };
    }

    /**
     * The jar files the job's components name in their parameters, e.g. a driver jar.
     */
    @Override
    public Set<String> getNeededLibraries(int options) {
        Set<String> libraries = new LinkedHashSet<String>();
        for (NodeType node : processItem.getProcess().getNode()) {
            for (ElementParameterType parameter : node.getElementParameter()) {
                // Only parameter values that end in ".jar" count here, once quotes are removed,
                // and the options argument is ignored. The studio's job instead collects the
                // modules its components declare, as the options ask.
                String value = parameter.getValue() == null ? "" : parameter.getValue().replace("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (value.toLowerCase().endsWith(".jar")) { //$NON-NLS-1$
                    libraries.add(value);
                }
            }
        }
        return libraries;
    }
}
