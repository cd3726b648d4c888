package org.talend.commandline.client.filter;

/**
 * Item folder path with * and ? wildcards: "path%folder/*".
 */
public class WildcardPathFilter extends SimpleFilter {

    public WildcardPathFilter() {
        this(null);
    }

    public WildcardPathFilter(String value) {
        super("path", '%', "path", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
