// Stand-in for the host studio's org.talend.core.model.process.ProcessUtils (what jobs and routes call).
package org.talend.core.model.process;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;

/**
 * What jobs and routes call.
 */
public final class ProcessUtils {

    private static final String ROUTELET_PARAMETER = "PROCESS_TYPE:PROCESS_TYPE_PROCESS"; //$NON-NLS-1$

    private ProcessUtils() {
    }

    /**
     * The jobs the given items call, directly or through other jobs, each version once, without the given items. A
     * call of the "Latest" version gives the last version; a called job not in the repository is left out.
     */
    public static Collection<IRepositoryViewObject> getAllProcessDependencies(Collection<Item> items)
            throws PersistenceException {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<IRepositoryViewObject> dependencies = new ArrayList<IRepositoryViewObject>();
        Set<String> seen = new HashSet<String>();
        Deque<Item> toVisit = new ArrayDeque<Item>(items);
        for (Item item : items) {
            seen.add(item.getProperty().getId() + "/" + item.getProperty().getVersion()); //$NON-NLS-1$
        }
        while (!toVisit.isEmpty()) {
            for (Relation relation : RelationshipItemBuilder.getChildJobs(toVisit.pop())) {
                IRepositoryViewObject child = RelationshipItemBuilder.LATEST_VERSION.equals(relation.getVersion())
                        ? factory.getLastVersion(relation.getId())
                        : factory.getSpecificVersion(relation.getId(), relation.getVersion(), true);
                if (child != null && seen.add(child.getId() + "/" + child.getVersion())) { //$NON-NLS-1$
                    dependencies.add(child);
                    toVisit.add(child.getProperty().getItem());
                }
            }
        }
        return dependencies;
    }

    /**
     * Whether the item is a route calling jobs (it has a "cTalendJob" node).
     */
    public static boolean isRouteWithChildJobs(Item item) {
        if (item instanceof ProcessItem && ((ProcessItem) item).getProcess() != null) {
            for (NodeType node : ((ProcessItem) item).getProcess().getNode()) {
                if ("cTalendJob".equals(node.getComponentName())) { //$NON-NLS-1$
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the item is a route using routelets.
     */
    public static boolean isRouteWithRoutelets(Item item) {
        if (item instanceof ProcessItem && ((ProcessItem) item).getProcess() != null) {
            for (NodeType node : ((ProcessItem) item).getProcess().getNode()) {
                if (isRouteletNode(node)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the node uses a routelet: it names one in its "PROCESS_TYPE:PROCESS_TYPE_PROCESS" parameter.
     */
    public static boolean isRouteletNode(NodeType node) {
        for (ElementParameterType param : node.getElementParameter()) {
            if (ROUTELET_PARAMETER.equals(param.getName()) && param.getValue() != null && !param.getValue().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
