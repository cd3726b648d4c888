// Stand-in for the host studio's org.talend.core.runtime.services.IFilterService (item filter expressions).
package org.talend.core.runtime.services;

import org.talend.core.IService;
import org.talend.core.model.properties.Item;

public interface IFilterService extends IService {

    /**
     * @return the parse error of the filter expression, null when it is valid
     */
    String checkFilterError(String filter);

    boolean isFilterAccepted(Item item, String filter);
}
