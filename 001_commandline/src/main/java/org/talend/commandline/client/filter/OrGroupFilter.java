package org.talend.commandline.client.filter;

/**
 * Accepts what any child accepts: "(a)or(b)".
 */
public class OrGroupFilter extends GroupFilter {

    @Override
    public String toString() {
        return toString("or"); //$NON-NLS-1$
    }
}
