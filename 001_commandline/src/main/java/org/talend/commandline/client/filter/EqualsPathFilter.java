package org.talend.commandline.client.filter;

/**
 * Item folder path, ignoring case: "path=folder/sub".
 */
public class EqualsPathFilter extends SimpleFilter {

    public EqualsPathFilter() {
        this(null);
    }

    public EqualsPathFilter(String value) {
        super("path", '=', "path", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
