// Stand-in for the host studio's org.talend.core.model.relationship.Relation (a link from an item to another).
package org.talend.core.model.relationship;

/**
 * A link to another item: its id, the version referred to, and the kind of link.
 */
public class Relation {

    private final String id;

    private final String version;

    private final String type;

    public Relation(String id, String version, String type) {
        this.id = id;
        this.version = version;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }
}
