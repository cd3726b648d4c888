/*
 * Decides whether one value, held from the constructor, is accepted by an ItemFilter tree. Group
 * and not cases recurse through doSwitch over their children, while every simple-filter case
 * compares that same value, read through getObject, with the filter's string value, so one
 * instance tests one value against the whole tree. Null or non-String values are rejected by the
 * string, wildcard and version comparisons; type filters also accept ERepositoryObjectType values.
 * Filter types without a case end in defaultCase, which throws.
 */
package org.talend.commandline.filter;

import java.util.Iterator;
import java.util.regex.Pattern;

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
import org.talend.commandline.client.filter.SimpleFilter;
import org.talend.commandline.client.filter.StatusFilter;
import org.talend.commandline.client.filter.UniqueElementGroupFilter;
import org.talend.commandline.client.filter.VersionFilter;
import org.talend.commandline.client.filter.WildcardLabelFilter;
import org.talend.commandline.client.filter.WildcardPathFilter;
import org.talend.commandline.client.util.ItemFilterAbstractSwitch;
import org.talend.commons.utils.Version;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.repository.ERepositoryObjectType;

public class ValueFilterAcceptSwitch extends ItemFilterAbstractSwitch<Boolean, RuntimeException> {

    private Object object;

    public ValueFilterAcceptSwitch(Object object) {
        this.object = object;
    }

    protected Object getObject() {
        return object;
    }

    @Override
    public Boolean caseAndGroupFilter(AndGroupFilter filter) {
        // Stops at the first child that rejects; with no children the result is true.
        Iterator<?> iterator = filter.getChilds().iterator();
        while (iterator.hasNext()) {
            ItemFilter currentChild = (ItemFilter) iterator.next();
            if (!doSwitch(currentChild)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Boolean caseOrGroupFilter(OrGroupFilter filter) {
        // Stops at the first child that accepts; with no children the result is false.
        Iterator<?> iterator = filter.getChilds().iterator();
        while (iterator.hasNext()) {
            ItemFilter currentChild = (ItemFilter) iterator.next();
            if (doSwitch(currentChild).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean caseUniqueElementGroupFilter(UniqueElementGroupFilter filter) {
        // Only the first child is evaluated; a group with no children accepts.
        Iterator<?> iterator = filter.getChilds().iterator();
        if (iterator.hasNext()) {
            ItemFilter currentChild = (ItemFilter) iterator.next();
            return doSwitch(currentChild);
        }
        return true;
    }

    @Override
    public Boolean caseNotFilter(NotFilter filter) {
        return !doSwitch(filter.getNegatedFilter()).booleanValue();
    }

    @Override
    public Boolean caseAuthorFilter(AuthorFilter object) {
        return caseStringIgnoreCaseDelegate(getObject(), object);
    }

    @Override
    public Boolean caseEqualsLabelFilter(EqualsLabelFilter object) {
        return caseStringIgnoreCaseDelegate(getObject(), object);
    }

    @Override
    public Boolean caseEqualsPathFilter(EqualsPathFilter object) {
        return caseStringIgnoreCaseDelegate(getObject(), object);
    }

    @Override
    public Boolean caseStatusFilter(StatusFilter object) {
        // Status equality is case-sensitive, unlike the author, label and path cases above.
        return caseStringDelegate(getObject(), object);
    }

    @Override
    public Boolean caseEqualsVersionFilter(EqualsVersionFilter object) {
        if (getObject() == null) {
            return false;
        } else {
            // The filter value is parsed allowing the last-version marker; when it equals
            // Version.LAST_VERSION every non-null value is accepted without comparing.
            Version versionFilter = new Version(object.getValue(), true);
            if (Version.LAST_VERSION.compareTo(versionFilter)==0) {
                return true;
            } else {
                if (getObject() instanceof String) {
                    // Only String values are compared; getCompare passes the item's version first
                    // and the filter value second, and equality needs a result of 0.
                    if (getCompare((String) getObject(), object)==0) {
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        }
    }

    @Override
    public Boolean caseGreaterVersionFilter(GreaterVersionFilter object) {
        if (getObject() == null) {
            return false;
        } else {
            Version versionFilter = new Version(object.getValue(), true);
            // Here the last-version marker rejects every value, the opposite of the equals and
            // lesser cases.
            if (Version.LAST_VERSION.compareTo(versionFilter)==0) {
                return false;
            } else {
                if (getObject() instanceof String) {
                    // A positive getCompare result accepts.
                    if (getCompare((String) getObject(), object)>0) {
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        }
    }

    @Override
    public Boolean caseLesserVersionFilter(LesserVersionFilter object) {
        if (getObject() == null) {
            return false;
        } else {
            Version versionFilter = new Version(object.getValue(), true);
            // As with equals, the last-version marker accepts every non-null value; otherwise a
            // negative getCompare result accepts.
            if (Version.LAST_VERSION.compareTo(versionFilter)==0) {
                return true;
            } else {
                if (getObject() instanceof String) {
                    if (getCompare((String) getObject(), object)<0) {
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        }
    }

    
    /**
     * Overridable; the version cases use only the sign of the result.
     */
    protected int getCompare(String version, VersionFilter filter){
        return VersionUtils.compareTo(version, filter.getValue());
    }
    
    @Override
    public Boolean caseEqualsTypeFilter(EqualsTypeFilter filterObject) {
        return caseTypeDelegate(getObject(), filterObject);
    }

    @Override
    public Boolean caseWildcardLabelFilter(WildcardLabelFilter object) {
        return caseWildcardLabelFilterDelegate(getObject(), object);
    }

    /**
     * Escapes the regex characters the validator allows in labels, then turns '*' into '.*' and
     * '?' into '.'. Dots must be escaped before '*' is replaced, or the dot of each '.*' would
     * turn literal; 'a.b*' becomes 'a\.b.*' and matches 'a.bcd'. '-', '_' and '=' need no escape
     * here.
     */
    protected Boolean caseWildcardLabelFilterDelegate(Object object, WildcardLabelFilter filterObject) {
        // translate the wildcard expression into a regular expression
        String regex = filterObject.getValue();
        regex = regex.replace(".", "\\.");
        regex = regex.replace(" ", "\\ ");
        regex = regex.replace("(", "\\(");
        regex = regex.replace(")", "\\)");
        regex = regex.replace("[", "\\[");
        regex = regex.replace("]", "\\]");
        regex = regex.replace("*", ".*");
        regex = regex.replace("?", ".");
        return checkPattern(object, regex);
    }

    @Override
    public Boolean caseWildcardPathFilter(WildcardPathFilter object) {
        return caseWildcardPathFilterDelegate(getObject(), object);
    }

    protected Boolean caseWildcardPathFilterDelegate(Object object, WildcardPathFilter filterObject) {
        String regex = filterObject.getValue();
        regex = regex.replace("*", ".*");
        regex = regex.replace("?", ".");
        return checkPattern(object, regex);
    }

    private boolean checkPattern(Object object, String regex) {
        if (object != null && object instanceof String) {
            // Pattern.matches needs the whole string to match, so 'ab' does not match the pattern
            // built from 'a'.
            return Pattern.matches(regex, (String) object);
        } else {
            return false;
        }
    }

    @Override
    public Boolean defaultCase(ItemFilter object) {
        // Reached for any filter type that has no case here.
        throw new IllegalStateException("Unknown filter " + object.getClass().getName());
    }

    @Override
    public Boolean caseNull() {
        // Answering true means an absent filter accepts every value.
        return true;
    }

    protected final boolean caseStringIgnoreCaseDelegate(Object object, SimpleFilter pattern) {
        if (object != null && object instanceof String) {
            return ((String) object).equalsIgnoreCase(pattern.getValue());
        } else {
            return false;
        }
    }

    protected final boolean caseStringDelegate(Object object, SimpleFilter pattern) {
        if (object != null && object instanceof String) {
            return ((String) object).equals(pattern.getValue());
        } else {
            return false;
        }
    }

    protected final boolean caseTypeDelegate(Object object, SimpleFilter pattern) {
        // The filter's value is upper-cased before the type lookup, as the validator does at parse
        // time.
        ERepositoryObjectType patternValueType = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, pattern.getValue().toUpperCase());
        if (object != null && patternValueType != null) {
            return patternValueType.equals(getValueType(object));
        } else {
            return false;
        }
    }

    /**
     * Accepts a type object as is, or a String naming a type in any case; any other value yields
     * null, which never equals the filter's type.
     */
    protected final ERepositoryObjectType getValueType(Object value) {
        if (value instanceof ERepositoryObjectType) {
            return (ERepositoryObjectType) value;
        }
        if (value instanceof String) {
            return ERepositoryObjectType.valueOf(ERepositoryObjectType.class, ((String) value).toUpperCase());
        }
        return null;
    }

}
