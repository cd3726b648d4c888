/*
 * Wraps one filter fixed at construction and prints "!" directly before that filter's own text,
 * adding no parentheses. A negated UniqueElementGroupFilter of label=a prints "!(label=a)".
 */
package org.talend.commandline.client.filter;

/**
 * Accepts what the negated filter rejects: "!a".
 */
public class NotFilter extends ItemFilter {

    private final ItemFilter negatedFilter;

    public NotFilter(ItemFilter negatedFilter) {
        this.negatedFilter = negatedFilter;
    }

    public ItemFilter getNegatedFilter() {
        return this.negatedFilter;
    }

    @Override
    public String toString() {
        return "!" + negatedFilter; //$NON-NLS-1$
    }
}
