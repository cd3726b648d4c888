package org.talend.commandline.client.filter;

/**
 * Item name with * and ? wildcards: "label%my*".
 */
public class WildcardLabelFilter extends SimpleFilter {

    public WildcardLabelFilter() {
        this(null);
    }

    public WildcardLabelFilter(String value) {
        super("label", '%', "name", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
