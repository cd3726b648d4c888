/*
 * Extends the Commons CLI2 group builder to remember every option passed to withOption.
 * getOptionByName then finds a remembered option by its preferred name, and reCreate builds a
 * fresh group from all of them.
 */
package org.talend.commandline.cli;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli2.Group;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.builder.GroupBuilder;

public class TalendGroupBuilder extends GroupBuilder {

    /**
     * Created on the first withOption call; it stays null until then, and reset does not clear it.
     */
    private List<Option> allOptions;

    @Override
    public GroupBuilder reset() {
        return super.reset();
    }

    @Override
    public GroupBuilder withOption(Option option) {
        if (allOptions == null) {
            allOptions = new ArrayList<Option>();
        }
        allOptions.add(option);
        return super.withOption(option);
    }

    @Override
    public Group create() {
        return super.create();
    }

    public Option getOptionByName(final String name) {
        if (name != null) {
            for (final Option o : allOptions) {
                // Compares preferred names exactly and returns the first match in insertion order.
                if (o.getPreferredName().equals(name)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new group from all options added so far.
     */
    public Group reCreate(final boolean asc) {
        // Copies the remembered options, in insertion order, into a new plain GroupBuilder.
        final List<Option> workOptions = new ArrayList<Option>(allOptions);
        GroupBuilder groupBuilder = new GroupBuilder();
        for (final Option o : workOptions) {
            groupBuilder.withOption(o);
        }
        return groupBuilder.create();
    }

}
