/*
 * Builds the help row, pattern text plus description, for each filter kind in FilterRegistry's
 * help list; FilterHelpFormatter lays these rows out. Group and not filters get fixed syntax text,
 * while simple filters show their own getPattern. The type filter description lists every resource
 * item type. An unknown filter kind stops help output with an IllegalStateException, and null
 * gives an empty row.
 */
package org.talend.commandline.filter;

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
import org.talend.commandline.client.util.ItemFilterAbstractSwitch;
import org.talend.commandline.filter.FilterHelpFormatter.HelpLine;
import org.talend.core.model.repository.ERepositoryObjectType;

public class ItemFilterHelpSwitch extends ItemFilterAbstractSwitch<HelpLine, RuntimeException> {

    @Override
    public HelpLine caseAndGroupFilter(AndGroupFilter filter) {
        // Group filters show a fixed syntax example instead of a pattern taken from the filter.
        return new HelpLine("(filter1)and(filter2)[...]", "and filter");
    }

    @Override
    public HelpLine caseNotFilter(NotFilter filter) {
        return new HelpLine("!filter", "invert filter");
    }

    @Override
    public HelpLine caseAuthorFilter(AuthorFilter filter) {
        // Simple filters show the filter's own getPattern, so the help text follows the filter's
        // definition.
        return new HelpLine(filter.getPattern(), "based on item author login");
    }

    @Override
    public HelpLine caseEqualsVersionFilter(EqualsVersionFilter filter) {
        // Only the equals version filter mentions 'lastVersion'; the greater and lesser entries
        // describe only 'x.x'.
        return new HelpLine(filter.getPattern(), "based on item version with 'x.x' or 'lastVersion'");
    }

    @Override
    public HelpLine caseGreaterVersionFilter(GreaterVersionFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item version with 'x.x'");
    }

    @Override
    public HelpLine caseEqualsLabelFilter(EqualsLabelFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item name/label");
    }

    @Override
    public HelpLine caseEqualsPathFilter(EqualsPathFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item path");
    }

    @Override
    public HelpLine caseWildcardLabelFilter(WildcardLabelFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item name/label with * or ?");
    }

    @Override
    public HelpLine caseWildcardPathFilter(WildcardPathFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item path with * or ?");
    }

    @Override
    public HelpLine caseLesserVersionFilter(LesserVersionFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item version with 'x.x'");
    }

    @Override
    public HelpLine caseOrGroupFilter(OrGroupFilter filter) {
        return new HelpLine("(filter1)or(filter2)[...]", "or filter");
    }

    @Override
    public HelpLine caseStatusFilter(StatusFilter filter) {
        return new HelpLine(filter.getPattern(), "based on item status code");
    }

    @Override
    public HelpLine caseEqualsTypeFilter(EqualsTypeFilter filter) {
        // Lists the lower-cased names of all types where isResourceItem is true, separated by " /
        // ": with types A and B it gives "based on item type (a / b)", and with none it gives
        // "based on item type ()".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("based on item type (");

        // The flag puts the separator only between names, never before the first one.
        boolean firstTime = true;
        for (ERepositoryObjectType objectType : ERepositoryObjectType.values()) {
            if (objectType.isResourceItem()) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    stringBuilder.append(" / ");
                }
                stringBuilder.append(objectType.name().toLowerCase());
            }
        }
        stringBuilder.append(")");
        
        return new HelpLine(filter.getPattern(), stringBuilder.toString());
    }

    @Override
    public HelpLine caseUniqueElementGroupFilter(UniqueElementGroupFilter filter) {
        // The description is kept as it is in the code.
        return new HelpLine("(filter)", "useless filter");
    }

    @Override
    public HelpLine defaultCase(ItemFilter filter) {
        // A filter kind without a case, such as one added to the help registry without a matching
        // case here, makes the whole help output fail.
        throw new IllegalStateException("Unknown filter " + filter.getClass().getName());
    }

    @Override
    public HelpLine caseNull() {
        // Gives an empty pattern and description, which FilterHelpFormatter pads into a blank row.
        return new HelpLine("", "");
    }

}
