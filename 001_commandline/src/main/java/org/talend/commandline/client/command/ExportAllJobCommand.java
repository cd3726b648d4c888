/*
 * Holds the settings for exporting each job an item filter selects into one destination directory.
 * They are written as a command line made only of options, with no positional argument.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Exports every job the item filter accepts into a directory.
 */
public class ExportAllJobCommand extends JavaServerCommand {

    private final String destDir;

    private final String jobContext;

    private final String log4jLevel;

    private final boolean applyContextToChildren;

    /**
     * Written last, through its toString. A null filter leaves the filter option out, so the line
     * carries no filter.
     */
    private final ItemFilter itemFilter;

    public ExportAllJobCommand(String destDir, String jobContext, String log4jLevel, boolean applyContextToChildren,
            ItemFilter itemFilter) {
        this.destDir = destDir;
        this.jobContext = jobContext;
        this.log4jLevel = log4jLevel;
        this.applyContextToChildren = applyContextToChildren;
        this.itemFilter = itemFilter;
    }

    public String getDestDir() {
        return this.destDir;
    }

    public String getJobContext() {
        return this.jobContext;
    }

    public String getLog4jLevel() {
        return this.log4jLevel;
    }

    public boolean isApplyContextToChildren() {
        return this.applyContextToChildren;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // log4jLevel is written exactly as given, with no check that it names a level. A false
        // applyContextToChildren adds nothing rather than an explicit false.
        return new CommandLineWriter(CommandLineNames.EXPORT_ALL_JOB, hidePasswords)
                .option(CommandLineNames.DEST_DIR, destDir).option(CommandLineNames.JOB_CONTEXT, jobContext)
                .option(CommandLineNames.LOG4J_LEVEL, log4jLevel)
                .flag(CommandLineNames.JOB_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren)
                .option(CommandLineNames.ITEM_FILTER, itemFilter).toString();
    }
}
