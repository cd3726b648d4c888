/*
 * Holds a destination, a dependency switch and an item filter for exporting items. It writes them
 * as a command line with the destination as bare argument, followed by the flag and the filter.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Exports the items the item filter accepts (optionally with their dependencies).
 */
public class ExportItemsCommand extends JavaServerCommand implements IExtensionCommand {

    private final String exportItemsDestination;

    /**
     * Only true writes the dependencies flag; false leaves it out, so an explicit false cannot
     * appear on the line.
     */
    private final boolean withDependencies;

    private final ItemFilter itemFilter;

    public ExportItemsCommand(String exportItemsDestination, boolean withDependencies, ItemFilter itemFilter) {
        this.exportItemsDestination = exportItemsDestination;
        this.withDependencies = withDependencies;
        this.itemFilter = itemFilter;
    }

    public String getExportItemsDestination() {
        return this.exportItemsDestination;
    }

    public boolean isWithDependencies() {
        return this.withDependencies;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // The destination is quoted when it holds spaces, quotes, ';' or backslashes. For example,
        // C:\out becomes "C:\\out", with the backslash doubled inside the quotes.
        return new CommandLineWriter(CommandLineNames.EXPORT_ITEMS, hidePasswords).argument(exportItemsDestination)
                .flag(CommandLineNames.EXT_DEPENDENCIES, withDependencies)
                .option(CommandLineNames.ITEM_FILTER, itemFilter).toString();
    }
}
