/*
 * Holds one item filter and writes it as a delete-items command line whose only option is that
 * filter.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Deletes the items the item filter accepts.
 */
public class DeleteItemsCommand extends JavaServerCommand {

    private final ItemFilter itemFilter;

    public DeleteItemsCommand(ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // The filter is written through its toString. A null filter, or one whose text is empty,
        // leaves the command name alone on the line.
        return new CommandLineWriter(CommandLineNames.DELETE_ITEMS, hidePasswords)
                .option(CommandLineNames.ITEM_FILTER, itemFilter).toString();
    }
}
