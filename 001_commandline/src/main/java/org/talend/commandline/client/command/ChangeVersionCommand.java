/*
 * Holds a new version, two flags and an item filter, and writes them back as one changeVersion
 * command line for the server to parse. The version becomes the command's argument, followed by
 * the -flv and -d flags, and the -if filter comes last.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Gives the items the item filter accepts a new version.
 */
public class ChangeVersionCommand extends JavaServerCommand {

    private final String newVersion;

    private final boolean fixLatestVersion;

    private final boolean dependencies;

    private final ItemFilter itemFilter;

    public ChangeVersionCommand(String newVersion, boolean fixLatestVersion, boolean dependencies, ItemFilter itemFilter) {
        this.newVersion = newVersion;
        this.fixLatestVersion = fixLatestVersion;
        this.dependencies = dependencies;
        this.itemFilter = itemFilter;
    }

    public String getNewVersion() {
        return this.newVersion;
    }

    public boolean isFixLatestVersion() {
        return this.fixLatestVersion;
    }

    public boolean isDependencies() {
        return this.dependencies;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    /**
     * The writer calls run in the same order as the options of the parser's changeVersion command,
     * with the global item filter last as CommandLineNames notes; hidePasswords only reaches the
     * writer, since no password is held here.
     */
    @Override
    public String writeToString(boolean hidePasswords) {
        return new CommandLineWriter(CommandLineNames.CHANGE_VERSION, hidePasswords).argument(newVersion)
                .flag(CommandLineNames.FIX_LATEST_VERSION, fixLatestVersion)
                .flag(CommandLineNames.DEPENDENCIES, dependencies).option(CommandLineNames.ITEM_FILTER, itemFilter)
                .toString();
    }
}
