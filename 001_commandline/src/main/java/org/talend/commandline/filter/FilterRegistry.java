/*
 * Lazily builds a single registry of every item filter kind. helpRegistry keeps the group, not and
 * simple filters in insertion order for the help table. simpleRegistry maps a key made of property
 * plus comparator character to a prototype of each simple filter, used to look up patterns. The
 * first getInstance call registers all filters and then checks the constructors of every simple
 * filter class.
 */
package org.talend.commandline.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.talend.commandline.client.filter.WildcardLabelFilter;
import org.talend.commandline.client.filter.WildcardPathFilter;

public final class FilterRegistry {

    /**
     * Created and filled on the first getInstance call.
     */
    private static FilterRegistry instance;

    private Map<String, SimpleFilter> simpleRegistry = new HashMap<String, SimpleFilter>();

    private List<ItemFilter> helpRegistry = new ArrayList<ItemFilter>();

    private FilterRegistry() {
    }

    /**
     * Synchronized so concurrent first calls build and fill only one instance.
     */
    public static synchronized FilterRegistry getInstance() {
        // Check if already existing
        if (instance == null) {
            instance = new FilterRegistry();
            // init registry
            instance.helpRegistry.add(new AndGroupFilter());
            instance.helpRegistry.add(new OrGroupFilter());
            instance.helpRegistry.add(new UniqueElementGroupFilter());
            // The NotFilter is created with a null inner filter because it serves only as a help
            // entry.
            instance.helpRegistry.add(new NotFilter(null));
            instance.addSimpleFilter(new EqualsTypeFilter());
            instance.addSimpleFilter(new EqualsPathFilter());
            instance.addSimpleFilter(new EqualsLabelFilter());
            instance.addSimpleFilter(new WildcardLabelFilter());
            instance.addSimpleFilter(new WildcardPathFilter());
            instance.addSimpleFilter(new EqualsVersionFilter());
            instance.addSimpleFilter(new LesserVersionFilter());
            instance.addSimpleFilter(new GreaterVersionFilter());
            instance.addSimpleFilter(new AuthorFilter());
            instance.addSimpleFilter(new StatusFilter());
            // Validation runs once, after all simple filters are registered.
            instance.checkSimpleFiltersConstructors();
        }
        return instance;
    }

    public void checkSimpleFiltersConstructors() {
        for (SimpleFilter simpleFilter : simpleRegistry.values()) {
            Class simpleFilterClass = simpleFilter.getClass();
            // getConstructors counts only public constructors, and exactly two are required.
            if (simpleFilterClass.getConstructors().length != 2) {
                throw new IllegalStateException(simpleFilterClass.getName() + " should have two constructors");
            }
            try {
                // Creating a throwaway instance proves a public no-argument constructor exists and
                // does not throw; the instance is discarded.
                simpleFilterClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(simpleFilterClass.getName() + " should have one empty constructor");
            }
        }
    }

    private void addSimpleFilter(SimpleFilter simpleFilter) {
        // The key is the property followed by the comparator character; a later filter with the
        // same key replaces the earlier one in the map, but both stay in helpRegistry.
        simpleRegistry.put(simpleFilter.getProperty() + simpleFilter.getComparatorChar(), simpleFilter);
        helpRegistry.add(simpleFilter);
    }

    public Set<String> getSimpleFilterPatterns() {
        // Returns the map's live key view, not a copy.
        return simpleRegistry.keySet();
    }

    public SimpleFilter getSimpleFilter(String pattern) {
        // Returns null when no simple filter has that property and comparator key.
        return simpleRegistry.get(pattern);
    }

    public List<ItemFilter> getHelpRegistry() {
        // Returns the internal list itself, so changes made by a caller change what the help table
        // prints.
        return helpRegistry;
    }
}
