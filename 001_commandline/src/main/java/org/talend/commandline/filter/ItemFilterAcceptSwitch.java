/*
 * Decides whether one repository Item passes a simple filter. Each case reads one item field
 * (author login, label, path, status code, version or type) and passes it to comparison helpers
 * inherited from ValueFilterAcceptSwitch. A version filter is compared either with its literal
 * value or, for the last version, with the repository's newest version of the same item id. TDQ
 * rule types are matched by type-string prefix instead of the general type comparison.
 */
package org.talend.commandline.filter;

import org.talend.commandline.client.filter.AuthorFilter;
import org.talend.commandline.client.filter.EqualsLabelFilter;
import org.talend.commandline.client.filter.EqualsPathFilter;
import org.talend.commandline.client.filter.EqualsTypeFilter;
import org.talend.commandline.client.filter.EqualsVersionFilter;
import org.talend.commandline.client.filter.GreaterVersionFilter;
import org.talend.commandline.client.filter.LesserVersionFilter;
import org.talend.commandline.client.filter.StatusFilter;
import org.talend.commandline.client.filter.VersionFilter;
import org.talend.commandline.client.filter.WildcardLabelFilter;
import org.talend.commandline.client.filter.WildcardPathFilter;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.Version;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.CorePlugin;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;

public class ItemFilterAcceptSwitch extends ValueFilterAcceptSwitch {

    /**
     * The item is stored through the parent class; getItem casts it back.
     */
    public ItemFilterAcceptSwitch(Item item) {
        super(item);
    }

    protected Item getItem() {
        return (Item) getObject();
    }

    @Override
    public Boolean caseAuthorFilter(AuthorFilter filter) {
        // An item without an author never matches an author filter, so getLogin is never called on
        // null.
        if (getItem().getProperty().getAuthor() == null) {
            return false;
        }
        return caseStringIgnoreCaseDelegate(getItem().getProperty().getAuthor().getLogin(), filter);
    }

    @Override
    public Boolean caseEqualsLabelFilter(EqualsLabelFilter filter) {
        return caseStringIgnoreCaseDelegate(getItem().getProperty().getLabel(), filter);
    }

    @Override
    public Boolean caseEqualsPathFilter(EqualsPathFilter filter) {
        return caseStringIgnoreCaseDelegate(getItem().getState().getPath(), filter);
    }

    @Override
    public Boolean caseStatusFilter(StatusFilter filter) {
        // A missing status code never matches; status is compared with caseStringDelegate, while
        // author, label and path use caseStringIgnoreCaseDelegate.
        if (getItem().getProperty().getStatusCode() == null) {
            return false;
        }
        return caseStringDelegate(getItem().getProperty().getStatusCode(), filter);
    }

    @Override
    public Boolean caseEqualsVersionFilter(EqualsVersionFilter filter) {
        // Equals and Lesser build the filter version with allowedLastVersion true, Greater with
        // false.
        if (getCompare(getItem(), filter, true) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean caseGreaterVersionFilter(GreaterVersionFilter filter) {
        if (getCompare(getItem(), filter, false) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Boolean caseLesserVersionFilter(LesserVersionFilter filter) {
        if (getCompare(getItem(), filter, true) < 0) {
            return true;
        }
        return false;
    }
    
    protected int getCompare(Item item, VersionFilter versionFilter, boolean allowedLastVersion) {
        Version version = new Version(versionFilter.getValue(), allowedLastVersion);
        // the filter asks for the last version: compare the item against the repository's last version
        if (Version.LAST_VERSION.compareTo(version) == 0) {
            try {
                IRepositoryViewObject lastVersion = CorePlugin.getDefault().getProxyRepositoryFactory()
                        .getLastVersion(item.getProperty().getId());
                // No last version counts as equal: Equals matches, Lesser and Greater do not. A
                // persistence error stops the filtering.
                if (lastVersion == null)
                    return 0;
                // A negative result means the item is older than the last version, for example 0.1
                // against 0.2, so Lesser matches and Equals does not.
                return VersionUtils.compareTo(item.getProperty().getVersion(), lastVersion.getVersion());
            } catch (PersistenceException e) {
                throw new RuntimeException(e);
            }
        }
        // Any other filter value is compared with the item's own version by the inherited
        // getCompare.
        return getCompare(item.getProperty().getVersion(), versionFilter);
    }

    @Override
    public Boolean caseEqualsTypeFilter(EqualsTypeFilter filter) {
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(getItem());
        // Only the three TDQ rules types use prefix matching; every other type goes to
        // caseTypeDelegate.
        if (ERepositoryObjectType.TDQ_RULES_PARSER.equals(type) || ERepositoryObjectType.TDQ_RULES_SQL.equals(type)
                || ERepositoryObjectType.TDQ_RULES_MATCHER.equals(type)) {
            return caseTypeRules(type, filter);
        }

        return caseTypeDelegate(type, filter);
    }

    private final Boolean caseTypeRules(ERepositoryObjectType type, EqualsTypeFilter filter) {
        // The filter value is upper-cased before the lookup, so the filter's case does not matter.
        ERepositoryObjectType filterType = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, filter.getValue()
                .toUpperCase());

        if (type != null && filterType != null) {
            ERepositoryObjectType valueType = getValueType(type);
            // The item's value type must start with the filter type's string, so one broader
            // filter type can match several rule types.
            return valueType.getType().startsWith(filterType.getType());
        }
        return false;
    }

    @Override
    public Boolean caseWildcardLabelFilter(WildcardLabelFilter filter) {
        // Wildcard matching of the label is left to the inherited delegate.
        return caseWildcardLabelFilterDelegate(getItem().getProperty().getLabel(), filter);
    }

    @Override
    public Boolean caseWildcardPathFilter(WildcardPathFilter filter) {
        // Wildcard matching of the state path is left to the inherited delegate.
        return caseWildcardPathFilterDelegate(getItem().getState().getPath(), filter);
    }

}
