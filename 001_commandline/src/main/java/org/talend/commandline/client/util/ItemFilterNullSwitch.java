/*
 * Implements every case of the filter switch with a plain null return. A subclass overrides only
 * the filter types it handles, and all others, including a null filter and unlisted types, yield
 * null. Unlike CommandAbstractSwitch, these cases do not forward to defaultCase. Overriding
 * defaultCase alone changes the result only for unlisted filter types, not for the fourteen listed
 * ones.
 */
package org.talend.commandline.client.util;

import org.talend.commandline.client.filter.AndGroupFilter;
import org.talend.commandline.client.filter.AuthorFilter;
import org.talend.commandline.client.filter.EqualsLabelFilter;
import org.talend.commandline.client.filter.EqualsPathFilter;
import org.talend.commandline.client.filter.EqualsTypeFilter;
import org.talend.commandline.client.filter.EqualsVersionFilter;
import org.talend.commandline.client.filter.GreaterVersionFilter;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.client.filter.LesserVersionFilter;
import org.talend.commandline.client.filter.NotFilter;
import org.talend.commandline.client.filter.OrGroupFilter;
import org.talend.commandline.client.filter.StatusFilter;
import org.talend.commandline.client.filter.UniqueElementGroupFilter;
import org.talend.commandline.client.filter.WildcardLabelFilter;
import org.talend.commandline.client.filter.WildcardPathFilter;

/**
 * A filter switch whose cases all return null; subclasses override the cases they handle.
 *
 * @param <T> result type
 * @param <E> exception doSwitch declares
 */
public class ItemFilterNullSwitch<T, E extends Exception> extends ItemFilterAbstractSwitch<T, E> {

    /**
     * Returning null stops at the group. A subclass that needs the children must override this and
     * switch on each filter from getChilds.
     */
    @Override
    public T caseAndGroupFilter(AndGroupFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseOrGroupFilter(OrGroupFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseUniqueElementGroupFilter(UniqueElementGroupFilter filter) throws Exception {
        return null;
    }

    /**
     * Returns without looking at getNegatedFilter, so the wrapped filter is never visited unless
     * this is overridden.
     */
    @Override
    public T caseNotFilter(NotFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseAuthorFilter(AuthorFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseEqualsLabelFilter(EqualsLabelFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseEqualsPathFilter(EqualsPathFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseStatusFilter(StatusFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseEqualsVersionFilter(EqualsVersionFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseGreaterVersionFilter(GreaterVersionFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseLesserVersionFilter(LesserVersionFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseEqualsTypeFilter(EqualsTypeFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseWildcardLabelFilter(WildcardLabelFilter filter) throws Exception {
        return null;
    }

    @Override
    public T caseWildcardPathFilter(WildcardPathFilter filter) throws Exception {
        return null;
    }

    /**
     * Reached only for filter classes that dispatch does not list; a null filter goes to caseNull
     * instead.
     */
    @Override
    public T defaultCase(ItemFilter filter) throws Exception {
        return null;
    }

    /**
     * A null filter yields null, the same result as an unhandled type. Callers cannot tell the two
     * apart from the return value.
     */
    @Override
    public T caseNull() throws Exception {
        return null;
    }
}
