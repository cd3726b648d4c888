// Stand-in for the host studio's org.talend.commons.utils.data.container.RootContainer (the top of a folder tree).
package org.talend.commons.utils.data.container;

public class RootContainer<K, T> extends Container<K, T> {

    public RootContainer() {
        super(null);
    }
}
