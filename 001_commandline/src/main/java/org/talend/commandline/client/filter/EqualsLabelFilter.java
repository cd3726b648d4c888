package org.talend.commandline.client.filter;

/**
 * Item name, ignoring case: "label=myJob".
 */
public class EqualsLabelFilter extends SimpleFilter {

    public EqualsLabelFilter() {
        this(null);
    }

    public EqualsLabelFilter(String value) {
        super("label", '=', "name", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
