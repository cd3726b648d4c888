/*
 * Exposes the command line item filter grammar as a filter service. One method reports a parse
 * error message; the other parses the filter and tests an item against it. Blank filters count as
 * valid and accept every item.
 */
package org.talend.commandline.services;

import org.apache.commons.lang3.StringUtils;
import org.talend.commandline.ParserException;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.filter.ItemFilterParser;
import org.talend.commandline.util.ItemsHelper;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.Item;
import org.talend.core.runtime.services.IFilterService;

public class FilterService implements IFilterService {

    @Override
    public String checkFilterError(String filter) {
        ItemFilterParser parser = new ItemFilterParser();
        try {
            // A null or blank filter is never parsed, so the result is null, meaning no error.
            if (StringUtils.isNotBlank(filter)) {
                parser.parse(filter);
            }
        } catch (ParserException e) {
            return e.getMessage();
        }
        return null;
    }

    @Override
    public boolean isFilterAccepted(Item item, String filter) {
        ItemsHelper itemsHelper = new ItemsHelper();
        ItemFilter itemFilter = null;
        if (StringUtils.isNotBlank(filter)) {

            try {
                // The filter is parsed again on every call. A parse error is reported through
                // ExceptionHandler and rejects the item instead of being thrown.
                itemFilter = new ItemFilterParser().parse(filter);
            } catch (ParserException e) {
                ExceptionHandler.process(e);
                return false;
            }
            if (itemFilter == null) {
                return false;
            } else {
                if (itemsHelper.filterAcceptItem(itemFilter, item)) {
                    return true;
                }
                return false;
            }
        }
        // With no filter, every item passes.
        return true;
    }
}
