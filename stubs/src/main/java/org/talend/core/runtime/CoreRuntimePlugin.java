// Stand-in for the host studio's org.talend.core.runtime.CoreRuntimePlugin (the core runtime plug-in's singleton).
package org.talend.core.runtime;

import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.repository.model.IProxyRepositoryFactory;

public class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    public static CoreRuntimePlugin getInstance() {
        return INSTANCE;
    }

    /**
     * @return the session context, the same one CorePlugin gives
     */
    public Context getContext() {
        return CorePlugin.getContext();
    }

    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return CorePlugin.getDefault().getProxyRepositoryFactory();
    }
}
