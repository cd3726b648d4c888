package org.talend.commandline.client.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter combining its children, kept in the order they were added.
 */
public abstract class GroupFilter extends ItemFilter {

    private final List<ItemFilter> childs = new ArrayList<ItemFilter>();

    public void addChild(ItemFilter child) {
        childs.add(child);
    }

    public List<ItemFilter> getChilds() {
        return this.childs;
    }

    /**
     * Each child in parentheses, joined by the separator: "(a)and(b)".
     */
    protected String toString(String separator) {
        StringBuilder text = new StringBuilder();
        for (ItemFilter child : childs) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append('(').append(child).append(')');
        }
        return text.toString();
    }
}
