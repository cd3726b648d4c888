// Stand-in for the host studio's org.talend.core.model.relationship.RelationshipItemBuilder (the links between
// items).
package org.talend.core.model.relationship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

/**
 * The links from jobs to the jobs they call. A calling node holds the called job's id in a parameter named
 * {@code <prefix>:PROCESS_TYPE_PROCESS} and its version ("Latest" or a version) in
 * {@code <prefix>:PROCESS_TYPE_VERSION}.
 * The links are read from the stored jobs when asked.
 */
public final class RelationshipItemBuilder {

    public static final String JOB_RELATION = "job"; //$NON-NLS-1$

    public static final String LATEST_VERSION = "Latest"; //$NON-NLS-1$

    private static final String PROCESS_SUFFIX = ":PROCESS_TYPE_PROCESS"; //$NON-NLS-1$

    private static final String VERSION_SUFFIX = ":PROCESS_TYPE_VERSION"; //$NON-NLS-1$

    private static final RelationshipItemBuilder INSTANCE = new RelationshipItemBuilder();

    private RelationshipItemBuilder() {
    }

    public static RelationshipItemBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * The jobs the given version of an item calls ("job" links); none for another kind of link or an unknown item.
     */
    public List<Relation> getItemsJobRelatedTo(String id, String version, String relationType)
            throws PersistenceException {
        if (!JOB_RELATION.equals(relationType)) {
            return new ArrayList<Relation>();
        }
        IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getSpecificVersion(id, version, true);
        return object == null ? new ArrayList<Relation>() : getChildJobs(object.getProperty().getItem());
    }

    /**
     * The jobs a job or joblet calls, from its nodes.
     */
    public static List<Relation> getChildJobs(Item item) {
        List<Relation> relations = new ArrayList<Relation>();
        for (Map.Entry<ElementParameterType, ElementParameterType> link : getJobLinks(item).entrySet()) {
            String version = link.getValue() == null ? LATEST_VERSION : link.getValue().getValue();
            relations.add(new Relation(link.getKey().getValue(), version));
        }
        return relations;
    }

    /**
     * After an item's version changed from the old one, the jobs of the current project that called that old version
     * call the new one (and are saved).
     */
    public void updateItemVersion(Item item, String oldVersion, String id, Map<String, String> oldVersions,
            boolean avoidSaveProject) throws PersistenceException {
        String newVersion = item.getProperty().getVersion();
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        for (IRepositoryViewObject object : factory.getAll(ERepositoryObjectType.PROCESS)) {
            Item caller = object.getProperty().getItem();
            boolean changed = false;
            for (Map.Entry<ElementParameterType, ElementParameterType> link : getJobLinks(caller).entrySet()) {
                if (id.equals(link.getKey().getValue()) && link.getValue() != null
                        && oldVersion.equals(link.getValue().getValue())) {
                    link.getValue().setValue(newVersion);
                    changed = true;
                }
            }
            if (changed) {
                factory.save(caller);
            }
        }
    }

    /**
     * Records an item's links: they are read from the stored items when asked, so there is nothing to record.
     */
    public void addOrUpdateItem(Item item, boolean avoidSaveProject) {
    }

    /**
     * Each parameter naming a called job, with the parameter giving its version (null when absent).
     */
    private static Map<ElementParameterType, ElementParameterType> getJobLinks(Item item) {
        Map<ElementParameterType, ElementParameterType> links = new HashMap<>();
        ProcessType process = item instanceof ProcessItem ? ((ProcessItem) item).getProcess()
                : item instanceof JobletProcessItem ? ((JobletProcessItem) item).getJobletProcess() : null;
        if (process == null) {
            return links;
        }
        for (NodeType node : process.getNode()) {
            for (ElementParameterType param : node.getElementParameter()) {
                String name = param.getName();
                if (name != null && name.endsWith(PROCESS_SUFFIX) && param.getValue() != null
                        && !param.getValue().isEmpty()) {
                    String versionName = name.substring(0, name.length() - PROCESS_SUFFIX.length()) + VERSION_SUFFIX;
                    ElementParameterType versionParam = null;
                    for (ElementParameterType other : node.getElementParameter()) {
                        if (versionName.equals(other.getName())) {
                            versionParam = other;
                        }
                    }
                    links.put(param, versionParam);
                }
            }
        }
        return links;
    }
}
