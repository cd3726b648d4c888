package org.talend.commandline.client.filter;

/**
 * Item status code: "status=code".
 */
public class StatusFilter extends SimpleFilter {

    public StatusFilter() {
        this(null);
    }

    public StatusFilter(String value) {
        super("status", '=', "code", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
