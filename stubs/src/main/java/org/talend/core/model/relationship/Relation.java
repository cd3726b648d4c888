// Stand-in for the host studio's org.talend.core.model.relationship.Relation (a link from an item to another).
package org.talend.core.model.relationship;

/**
 * A link to another item: its id and the version referred to.
 */
public class Relation {

    private final String id;

    private final String version;

    public Relation(String id, String version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
