// Stand-in for the host studio's org.talend.core.ui.services.IComponentsLocalProviderService (user components settings).
package org.talend.core.ui.services;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.core.IService;

public interface IComponentsLocalProviderService extends IService {

    /**
     * @return the components preferences, e.g. "USER_COMPONENTS_FOLDER"
     */
    IPreferenceStore getPreferenceStore();
}
