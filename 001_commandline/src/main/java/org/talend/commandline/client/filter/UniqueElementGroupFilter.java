package org.talend.commandline.client.filter;

/**
 * A single filter in parentheses: "(a)".
 */
public class UniqueElementGroupFilter extends GroupFilter {

    @Override
    public String toString() {
        return toString(""); //$NON-NLS-1$
    }
}
