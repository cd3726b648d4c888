/*
 * Dispatches an item filter to one abstract case method by testing its runtime type in a fixed
 * order; a subclass must implement every case, with T as the result. The cases are declared to
 * throw any Exception, while doSwitch declares only E. The private dispatch does the type tests,
 * and doSwitch narrows the exception type on the way out. Cases should throw only E or runtime
 * exceptions, since the cast to E cannot convert anything.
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
 * Calls the case method of a filter's type: null goes to caseNull, a filter of no known type to
 * defaultCase. The cases may throw any exception; doSwitch passes it on as it is.
 *
 * @param <T> result type
 * @param <E> exception doSwitch declares
 */
public abstract class ItemFilterAbstractSwitch<T, E extends Exception> {

    @SuppressWarnings("unchecked")
    public T doSwitch(ItemFilter filter) throws E {
        try {
            return dispatch(filter);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // The unchecked cast is erased at run time, so it never throws ClassCastException. It
            // only lets the method declare E instead of Exception.
            throw (E) e;
        }
    }

    /**
     * Null must be tested first: every instanceof test below is false for null, so it would
     * otherwise fall through to defaultCase.
     */
    private T dispatch(ItemFilter filter) throws Exception {
        if (filter == null) {
            return caseNull();
        }
        if (filter instanceof AndGroupFilter) {
            return caseAndGroupFilter((AndGroupFilter) filter);
        }
        if (filter instanceof OrGroupFilter) {
            return caseOrGroupFilter((OrGroupFilter) filter);
        }
        if (filter instanceof UniqueElementGroupFilter) {
            return caseUniqueElementGroupFilter((UniqueElementGroupFilter) filter);
        }
        if (filter instanceof NotFilter) {
            return caseNotFilter((NotFilter) filter);
        }
        if (filter instanceof AuthorFilter) {
            return caseAuthorFilter((AuthorFilter) filter);
        }
        if (filter instanceof EqualsLabelFilter) {
            return caseEqualsLabelFilter((EqualsLabelFilter) filter);
        }
        if (filter instanceof EqualsPathFilter) {
            return caseEqualsPathFilter((EqualsPathFilter) filter);
        }
        if (filter instanceof StatusFilter) {
            return caseStatusFilter((StatusFilter) filter);
        }
        // The three version filters share the VersionFilter parent but are tested by their own
        // classes. A further VersionFilter subclass would reach defaultCase, not one of these.
        if (filter instanceof EqualsVersionFilter) {
            return caseEqualsVersionFilter((EqualsVersionFilter) filter);
        }
        if (filter instanceof GreaterVersionFilter) {
            return caseGreaterVersionFilter((GreaterVersionFilter) filter);
        }
        if (filter instanceof LesserVersionFilter) {
            return caseLesserVersionFilter((LesserVersionFilter) filter);
        }
        if (filter instanceof EqualsTypeFilter) {
            return caseEqualsTypeFilter((EqualsTypeFilter) filter);
        }
        if (filter instanceof WildcardLabelFilter) {
            return caseWildcardLabelFilter((WildcardLabelFilter) filter);
        }
        if (filter instanceof WildcardPathFilter) {
            return caseWildcardPathFilter((WildcardPathFilter) filter);
        }
        // Also where any SimpleFilter subclass not listed above lands, since no test checks a
        // parent class.
        return defaultCase(filter);
    }

    /**
     * Group cases receive the group itself. Visiting the children from getChilds, for example by
     * calling doSwitch on each one, is left to the implementation.
     */
    public abstract T caseAndGroupFilter(AndGroupFilter filter) throws Exception;

    public abstract T caseOrGroupFilter(OrGroupFilter filter) throws Exception;

    public abstract T caseUniqueElementGroupFilter(UniqueElementGroupFilter filter) throws Exception;

    /**
     * The case receives the NotFilter itself. The wrapped filter comes from getNegatedFilter and
     * can be switched on in turn.
     */
    public abstract T caseNotFilter(NotFilter filter) throws Exception;

    public abstract T caseAuthorFilter(AuthorFilter filter) throws Exception;

    public abstract T caseEqualsLabelFilter(EqualsLabelFilter filter) throws Exception;

    public abstract T caseEqualsPathFilter(EqualsPathFilter filter) throws Exception;

    public abstract T caseStatusFilter(StatusFilter filter) throws Exception;

    public abstract T caseEqualsVersionFilter(EqualsVersionFilter filter) throws Exception;

    public abstract T caseGreaterVersionFilter(GreaterVersionFilter filter) throws Exception;

    public abstract T caseLesserVersionFilter(LesserVersionFilter filter) throws Exception;

    public abstract T caseEqualsTypeFilter(EqualsTypeFilter filter) throws Exception;

    public abstract T caseWildcardLabelFilter(WildcardLabelFilter filter) throws Exception;

    public abstract T caseWildcardPathFilter(WildcardPathFilter filter) throws Exception;

    /**
     * Must return or throw; this level has no built-in fallback.
     */
    public abstract T defaultCase(ItemFilter filter) throws Exception;

    /**
     * Also reached when doSwitch is called on the result of getNegatedFilter for a NotFilter built
     * with null.
     */
    public abstract T caseNull() throws Exception;
}
