// Stand-in for the host studio's org.talend.core.CorePlugin (the core plug-in's singleton and its service getters).
package org.talend.core;

import org.talend.core.context.Context;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class CorePlugin {

    /**
     * In this stub the instance is made when the class loads, unlike the real plug-in class, whose
     * instance the Eclipse platform creates when it activates the plug-in.
     */
    private static final CorePlugin PLUGIN = new CorePlugin();

    private static final Context CONTEXT = new Context();

    public static CorePlugin getDefault() {
        return PLUGIN;
    }

    /**
     * @return the session context, the same one CoreRuntimePlugin gives
     */
    public static Context getContext() {
        return CONTEXT;
    }

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }

    public IRepositoryService getRepositoryService() {
        return (IRepositoryService) GlobalServiceRegister.getDefault().getService(IRepositoryService.class);
    }

    public IRunProcessService getRunProcessService() {
        return (IRunProcessService) GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
    }

    public IDesignerCoreService getDesignerCoreService() {
        return (IDesignerCoreService) GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }
}
