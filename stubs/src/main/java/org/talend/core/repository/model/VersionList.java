// Stand-in for the host studio's org.talend.core.repository.model.VersionList (a list of item versions).
package org.talend.core.repository.model;

import java.util.ArrayList;
import java.util.Collection;

import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.repository.IRepositoryViewObject;

/**
 * A list of item versions that keeps every version added, or only the last version of each item.
 */
public class VersionList extends ArrayList<IRepositoryViewObject> {

    private static final long serialVersionUID = 1L;

    private final boolean allVersion;

    public VersionList(boolean allVersion) {
        this.allVersion = allVersion;
    }

    /**
     * Without all versions, a version replaces the one of the same item it is higher than, and is dropped when an equal
     * or higher one is there.
     */
    @Override
    public boolean add(IRepositoryViewObject object) {
        if (!allVersion) {
            for (int i = 0; i < size(); i++) {
                IRepositoryViewObject kept = get(i);
                if (kept.getId() != null && kept.getId().equals(object.getId())) {
                    if (VersionUtils.compareTo(object.getVersion(), kept.getVersion()) > 0) {
                        set(i, object);
                        return true;
                    }
                    return false;
                }
            }
        }
        return super.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends IRepositoryViewObject> objects) {
        boolean changed = false;
        for (IRepositoryViewObject object : objects) {
            changed |= add(object);
        }
        return changed;
    }
}
