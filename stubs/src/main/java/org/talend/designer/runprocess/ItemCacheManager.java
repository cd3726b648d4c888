// Stand-in for the host studio's org.talend.designer.runprocess.ItemCacheManager (finds job items by id).
package org.talend.designer.runprocess;

import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;

/**
 * Finds the job items that other jobs use, by id.
 */
public class ItemCacheManager {

    /**
     * @param version the version; null or "Latest" for the last one
     * @return the job of the current project, or null when there is none
     */
    public static ProcessItem getProcessItem(String id, String version) throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        IRepositoryViewObject object = version == null || RelationshipItemBuilder.LATEST_VERSION.equals(version)
                ? factory.getLastVersion(id)
                : factory.getSpecificVersion(id, version, true);
        return toProcessItem(object);
    }

    /**
     * @return the last version of the job in that project, or null when there is none
     */
    public static ProcessItem getRefProcessItem(Project project, String id) throws PersistenceException {
        IRepositoryViewObject last = null;
        for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAllVersion(project, id, true)) {
            if (last == null || VersionUtils.compareTo(object.getVersion(), last.getVersion()) > 0) {
                last = object;
            }
        }
        return toProcessItem(last);
    }

    private static ProcessItem toProcessItem(IRepositoryViewObject object) {
        Item item = object == null ? null : object.getProperty().getItem();
        return item instanceof ProcessItem ? (ProcessItem) item : null;
    }
}
