package org.talend.commandline.client.filter;

/**
 * Item type name, in any case: "type=process".
 */
public class EqualsTypeFilter extends SimpleFilter {

    public EqualsTypeFilter() {
        this(null);
    }

    public EqualsTypeFilter(String value) {
        super("type", '=', "type", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
