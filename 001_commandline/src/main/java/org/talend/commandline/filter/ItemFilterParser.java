/*
 * Turns a filter expression into a tree of ItemFilter objects by recursive descent over index
 * ranges of the one string, each range running from beginIndex inclusive to endIndex exclusive.
 * After a whole-string parenthesis check, each range is dispatched on its first character: '('
 * starts a group of parenthesised blocks joined by one separator, '!' negates the rest of the
 * range, and anything else must begin with a key registered in FilterRegistry. Simple filters are
 * created from the registry and their values checked by ItemFilterValueValidatorSwitch before they
 * join the tree.
 */
package org.talend.commandline.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.talend.commandline.ParserException;
import org.talend.commandline.client.filter.AndGroupFilter;
import org.talend.commandline.client.filter.GroupFilter;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.client.filter.NotFilter;
import org.talend.commandline.client.filter.OrGroupFilter;
import org.talend.commandline.client.filter.SimpleFilter;
import org.talend.commandline.client.filter.UniqueElementGroupFilter;

public class ItemFilterParser {

    /**
     * The balance check must run first, because findEndBlockIndex relies on every '(' having a
     * matching ')'.
     */
    public ItemFilter parse(String expression) throws ParserException {
        checkBlocks(expression);
        return parse(expression, 0, expression.length());
    }

    private ItemFilter parse(String expression, int beginIndex, int endIndex) throws ParserException {
        if (beginIndex >= expression.length()) {
            throw createParserException("Unable to parse ''", beginIndex);
        }
        char c = expression.charAt(beginIndex);
        // Spaces are never skipped, so ' (a)' fails at position 0.
        if (c == ' ') {
            throw createParserException("Illegal ' '", beginIndex);
        }
        if (c == '(') {
            return parseGroupFilter(expression, beginIndex, endIndex);
        }
        if (c == '!') {
            return parseNot(expression, beginIndex, endIndex);
        }
        return parseSimpleFilter(expression, beginIndex, endIndex);
    }

    /**
     * '!' takes one character and the rest of the range is the negated filter, so '!!x' nests two
     * NotFilters.
     */
    private ItemFilter parseNot(String expression, int beginIndex, int endIndex) throws ParserException {
        return new NotFilter(parse(expression, beginIndex + 1, endIndex));
    }

    private SimpleFilter parseSimpleFilter(String expression, int beginIndex, int endIndex) throws ParserException {
        String realFilterKey = null;
        // The first registered key found exactly at beginIndex wins, so if one key is a prefix of
        // another the registry's iteration order decides.
        Iterator<String> iterator = FilterRegistry.getInstance().getSimpleFilterPatterns().iterator();
        while (iterator.hasNext()) {
            String filterKey = iterator.next();
            if (expression.indexOf(filterKey, beginIndex) == beginIndex) {
                realFilterKey = filterKey;
                break;
            }
        }
        if (realFilterKey == null) {
            throw createParserException("Unable to parse '" + expression.substring(beginIndex, endIndex) + "'", beginIndex);
        }
        // Everything after the key up to endIndex is the value, spaces and parentheses included.
        String value = expression.substring(beginIndex + realFilterKey.length(), endIndex);

        try {
            SimpleFilter simpleFilter = createSimplePattern(realFilterKey, value);
            ItemFilterValueValidatorSwitch valueValidator = new ItemFilterValueValidatorSwitch(value);
            valueValidator.doSwitch(simpleFilter);
            return simpleFilter;
        } catch (ParserException e) {
            throw e;
        } catch (Exception e) {
            throw new ParserException(e.getMessage());
        }
    }

    /**
     * For '(a)and(b)' over 0..9: the first block spans 0..2, the text 'and' between the ')' at 2
     * and the '(' at 6 becomes the separator, the second block spans 6..8, and no '(' follows, so
     * an and-group of two children results.
     */
    private GroupFilter parseGroupFilter(String expression, int beginIndex, int endIndex) throws ParserException {
        List<ItemFilter> childs = new ArrayList<ItemFilter>();
        String filterKey = null;
        int index = beginIndex;
        int beginBlockIndex = 0;
        int endBlockIndex = 0;
        while (true) {
            // Searching from the end of the previous block skips parentheses nested inside it; a
            // '(' past endIndex belongs to an enclosing range.
            beginBlockIndex = expression.indexOf('(', index);
            if (beginBlockIndex < 0 || beginBlockIndex > endIndex) {
                break;
            }
            endBlockIndex = findEndBlockIndex(expression, beginBlockIndex);
            if (childs.size() > 0) {
                // the text between two blocks is the group separator
                String keyFound = expression.substring(index + 1, beginBlockIndex);
                if (filterKey == null) {
                    filterKey = keyFound;
                } else {
                    // Separators must be identical, so mixing 'and' with 'or', or with 'AND', is
                    // rejected.
                    if (!filterKey.equals(keyFound)) {
                        throw createParserException("Unable to mix '" + filterKey + "' and '" + keyFound + "' filters",
                                index + 1);
                    }
                }
            }

            ItemFilter currentChild = parse(expression, beginBlockIndex + 1, endBlockIndex);
            childs.add(currentChild);
            index = endBlockIndex;
        }
        // Text after the last block, such as 'x' in '(a)x', is rejected.
        if (index + 1 < endIndex) {
            String invalid = expression.substring(index + 1, endIndex);
            throw createParserException("Unable to parse '" + invalid + "'", index + 1);
        }
        return createGroupFilter(filterKey, childs);
    }

    private GroupFilter createGroupFilter(String key, List<ItemFilter> childs) throws ParserException {
        GroupFilter groupFilter = null;
        // One block without a separator becomes a unique-element group; otherwise the separator
        // must be exactly 'and' or 'or'.
        if (key == null && childs.size() == 1) {
            groupFilter = new UniqueElementGroupFilter();
        } else if ("and".equals(key)) {
            groupFilter = new AndGroupFilter();
        } else if ("or".equals(key)) {
            groupFilter = new OrGroupFilter();
        } else {
            throw new ParserException("unknown group separator " + key);
        }
        for (ItemFilter currentChild : childs) {
            groupFilter.addChild(currentChild);
        }
        return groupFilter;
    }

    /**
     * A ')' that drives the depth negative is reported at its own position; unclosed '(' are
     * reported at the string length. Parentheses inside filter values count too.
     */
    private void checkBlocks(String expression) throws ParserException {
        int index = 0;
        int stateLevel = 0;
        for (index = 0; index < expression.length(); index++) {
            char currentChar = expression.charAt(index);
            if (currentChar == '(') {
                stateLevel += 1;
            } else if (currentChar == ')') {
                stateLevel -= 1;
            }
            if (stateLevel < 0) {
                throw createParserException("too many )", index);
            }
        }
        if (stateLevel < 0) {
            throw createParserException("too many )", index);
        }
        if (stateLevel > 0) {
            throw createParserException("too many (", index);
        }
    }

    private ParserException createParserException(String errorMessage, int index) {
        return new ParserException(errorMessage + " at position " + index);
    }

    /**
     * Starting on the '(' makes the depth 1 at once, so the result is the ')' that returns it to
     * 0; for '(a(b))' from 0 it is 5.
     */
    private int findEndBlockIndex(String expression, int beginBlockIndex) throws ParserException {
        int index = 0;
        int stateLevel = 0;
        for (index = beginBlockIndex; index < expression.length(); index++) {
            char currentChar = expression.charAt(index);
            if (currentChar == '(') {
                stateLevel += 1;
            } else if (currentChar == ')') {
                stateLevel -= 1;
            }
            if (stateLevel == 0) {
                return index;
            }
        }
        throw createParserException("Cannot find closing )", index);
    }

    /**
     * The registered filter only supplies its class; each parse gets a new instance, which needs
     * an accessible no-argument constructor.
     */
    private SimpleFilter createSimplePattern(String filterKey, String value) throws Exception {
        SimpleFilter simpleFilter = FilterRegistry.getInstance().getSimpleFilter(filterKey).getClass()
                .newInstance();
        simpleFilter.setValue(value);
        return simpleFilter;
    }

}
