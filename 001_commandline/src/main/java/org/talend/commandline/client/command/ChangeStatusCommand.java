/*
 * Holds a new status code, a dependencies flag and an item filter, and writes them back as a
 * changeStatus command line for the server to parse: the status code as the argument, then the -d
 * flag, then the -if filter.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Gives the items the item filter accepts a new status code.
 */
public class ChangeStatusCommand extends JavaServerCommand {

    private final String newStatusCode;

    private final boolean dependencies;

    private final ItemFilter itemFilter;

    public ChangeStatusCommand(String newStatusCode, boolean dependencies, ItemFilter itemFilter) {
        this.newStatusCode = newStatusCode;
        this.dependencies = dependencies;
        this.itemFilter = itemFilter;
    }

    public String getNewStatusCode() {
        return this.newStatusCode;
    }

    public boolean isDependencies() {
        return this.dependencies;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    /**
     * hidePasswords is only handed on to the writer, since this command holds no password; the
     * order argument, flag, option follows the note in CommandLineNames that the item filter comes
     * after the command's options.
     */
    @Override
    public String writeToString(boolean hidePasswords) {
        return new CommandLineWriter(CommandLineNames.CHANGE_STATUS, hidePasswords).argument(newStatusCode)
                .flag(CommandLineNames.DEPENDENCIES, dependencies).option(CommandLineNames.ITEM_FILTER, itemFilter)
                .toString();
    }
}
