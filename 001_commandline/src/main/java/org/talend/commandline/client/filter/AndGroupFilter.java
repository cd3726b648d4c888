package org.talend.commandline.client.filter;

/**
 * Accepts what all children accept: "(a)and(b)".
 */
public class AndGroupFilter extends GroupFilter {

    @Override
    public String toString() {
        return toString("and"); //$NON-NLS-1$
    }
}
