// Stand-in for the host studio's org.talend.repository.ui.properties.StatusHelper (the statuses an item can take).
package org.talend.repository.ui.properties;

import java.util.List;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobDocumentationItem;
import org.talend.core.model.properties.JobletDocumentationItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.Status;
import org.talend.core.repository.model.ProxyRepositoryFactory;

/**
 * The statuses an item can take in the current project.
 */
public class StatusHelper {

    private final ProxyRepositoryFactory repositoryFactory;

    public StatusHelper(ProxyRepositoryFactory repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    /**
     * The documentation statuses for a documentation item, the technical statuses for any other item.
     */
    public List<Status> getStatusList(Property property) throws PersistenceException {
        Item item = property.getItem();
        if (item instanceof JobDocumentationItem || item instanceof JobletDocumentationItem) {
            return repositoryFactory.getDocumentationStatus();
        }
        return repositoryFactory.getTechnicalStatus();
    }
}
