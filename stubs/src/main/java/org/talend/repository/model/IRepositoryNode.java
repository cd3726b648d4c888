// Stand-in for the host studio's org.talend.repository.model.IRepositoryNode (a node of the repository tree).
package org.talend.repository.model;

/**
 * A node of the repository tree.
 */
public interface IRepositoryNode {

    /**
     * The id of the object this node shows.
     */
    String getId();
}
