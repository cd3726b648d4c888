/*
 * Checks the raw value text of a newly parsed simple filter, with the case chosen by the filter's
 * type through the base switch; ItemFilterParser builds it with the same text it has just set on
 * the filter. Each case returns the checked value or throws ParserException.
 */
package org.talend.commandline.filter;

import java.util.regex.Pattern;

import org.talend.commandline.ParserException;
import org.talend.commandline.client.filter.EqualsTypeFilter;
import org.talend.commandline.client.filter.EqualsVersionFilter;
import org.talend.commandline.client.filter.GreaterVersionFilter;
import org.talend.commandline.client.filter.LesserVersionFilter;
import org.talend.commandline.client.filter.WildcardLabelFilter;
import org.talend.commandline.client.filter.WildcardPathFilter;
import org.talend.commandline.client.util.ItemFilterNullSwitch;
import org.talend.commons.utils.Version;
import org.talend.core.model.repository.ERepositoryObjectType;

public class ItemFilterValueValidatorSwitch extends ItemFilterNullSwitch<Object, ParserException> {

    private String value;
    
    public ItemFilterValueValidatorSwitch(String value) {
        this.value = value;
    }
    
    public Object caseEqualsTypeFilter(EqualsTypeFilter object) throws ParserException {
        try{
            // Upper-casing first lets type names be given in any case; any lookup failure becomes
            // an unknown type error.
            return ERepositoryObjectType.valueOf(ERepositoryObjectType.class, this.value.toUpperCase());
        }catch (Exception e) {
            throw new ParserException("unknown type '" + value + "'");
        }
    }
    
    public Object caseLesserVersionFilter(LesserVersionFilter object) throws ParserException {
        return caseVersion(true);
    }
    
    public Object caseGreaterVersionFilter(GreaterVersionFilter object) throws ParserException {
        // Greater passes false as allowedLastVersion while lesser and equals pass true, matching
        // ValueFilterAcceptSwitch, where the last-version marker never satisfies a greater filter.
        return caseVersion(false);
    }
    
    public Object caseEqualsVersionFilter(EqualsVersionFilter object) throws ParserException {
        return caseVersion(true);
    }
    
    public Object caseWildcardLabelFilter(WildcardLabelFilter object) throws Exception {
        try{
            // Allows letters, digits, '.', '-', '_', space, parentheses, square brackets, '=', '*'
            // and '?'; at least one is required, so an empty value fails.
            if(Pattern.matches("^[a-zA-Z0-9\\.\\-\\_\\ \\(\\)\\[\\]=\\*\\?]+$", value)){
                return value;
            }
        }catch (Exception e) {
        }
        throw new ParserException("invalid filter value : " + object.getValue());
    }
    
    public Object caseWildcardPathFilter(WildcardPathFilter object) throws Exception {
        try{
            // The first character must be a letter, '*', '?' or '/', with digits and '_' allowed
            // only after it, so 'a1/b' passes and '1a' fails.
            if(Pattern.matches("^[a-zA-Z\\*\\?/]+[a-zA-Z0-9\\_\\*\\?/]*$", value)){
                return value;
            }
        }catch (Exception e) {
        }
        throw new ParserException("invalid filter value : " + object.getValue());
    }
    
    private Object caseVersion(boolean allowedLastVersion) throws ParserException {
        try{
            return new Version(value, allowedLastVersion);
        }catch (Exception e) {
            throw new ParserException(e.getMessage());
        }
    }
    
}
