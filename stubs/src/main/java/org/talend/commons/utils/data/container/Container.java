// Stand-in for the host studio's org.talend.commons.utils.data.container.Container (a labelled folder of members).
package org.talend.commons.utils.data.container;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder in a tree: a label, its members and its sub-folders (both mutable lists).
 */
public class Container<K, T> {

    private final String label;

    private final List<Container<K, T>> subContainer = new ArrayList<Container<K, T>>();

    private final List<T> members = new ArrayList<T>();

    public Container(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public List<Container<K, T>> getSubContainer() {
        return subContainer;
    }

    public List<T> getMembers() {
        return members;
    }

    /**
     * @return the sub-folder with this label, created when missing
     */
    public Container<K, T> addSubContainer(String subLabel) {
        for (Container<K, T> sub : subContainer) {
            if (sub.getLabel() != null && sub.getLabel().equals(subLabel)) {
                return sub;
            }
        }
        Container<K, T> sub = new Container<K, T>(subLabel);
        subContainer.add(sub);
        return sub;
    }

    public void addMember(T member) {
        members.add(member);
    }

    /**
     * @return true when neither this folder nor any sub-folder holds a member
     */
    public boolean isEmpty() {
        if (!members.isEmpty()) {
            return false;
        }
        for (Container<K, T> sub : subContainer) {
            if (!sub.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
