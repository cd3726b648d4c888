/*
 * Holds a source folder or archive, an item filter and four import switches, and writes them as a
 * command line with the source as bare argument. Each switch appears only when true, and the
 * filter is written last.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Imports the items of a folder or archive that the item filter accepts.
 */
public class ImportItemsCommand extends JavaServerCommand implements IExtensionCommand {

    private final String importItemsSource;

    private final ItemFilter itemFilter;

    /**
     * When false, no overwrite flag is written, so the line is the same as one without the option.
     */
    private final boolean overwrite;

    private final boolean importStatus;

    private final boolean importStatslogs;

    private final boolean importImplicit;

    public ImportItemsCommand(String importItemsSource, ItemFilter itemFilter, boolean overwrite, boolean importStatus,
            boolean importStatslogs, boolean importImplicit) {
        this.importItemsSource = importItemsSource;
        this.itemFilter = itemFilter;
        this.overwrite = overwrite;
        this.importStatus = importStatus;
        this.importStatslogs = importStatslogs;
        this.importImplicit = importImplicit;
    }

    public String getImportItemsSource() {
        return this.importItemsSource;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    public boolean isOverwrite() {
        return this.overwrite;
    }

    public boolean isImportStatus() {
        return this.importStatus;
    }

    public boolean isImportStatslogs() {
        return this.importStatslogs;
    }

    /**
     * The command line offers no option for it: referenced projects are not imported.
     */
    public boolean isImportRefprojects() {
        // A constant, not backed by a field, so the constructor cannot change it and writeToString
        // never writes a flag for it.
        return false;
    }

    public boolean isImportImplicit() {
        return this.importImplicit;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // Example: source /in/items.zip with overwrite and importStatus true gives the command
        // name, /in/items.zip, the overwrite flag, then the status flag. The flags always come in
        // this order, whatever is set.
        return new CommandLineWriter(CommandLineNames.IMPORT_ITEMS, hidePasswords).argument(importItemsSource)
                .flag(CommandLineNames.EXT_OVERWRITE, overwrite).flag(CommandLineNames.EXT_STATUS, importStatus)
                .flag(CommandLineNames.EXT_STATSLOGS, importStatslogs).flag(CommandLineNames.EXT_IMPLICIT, importImplicit)
                .option(CommandLineNames.ITEM_FILTER, itemFilter).toString();
    }
}
