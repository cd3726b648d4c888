/*
 * Carries the settings for running each job an item filter selects, and writes them back as one
 * command line for the server's parser. Every field is set once in the constructor and read back
 * through getters. writeToString emits the options in a fixed order and leaves out each null or
 * empty value.
 */
package org.talend.commandline.client.command;

import java.util.List;

import org.talend.commandline.client.filter.ItemFilter;

/**
 * Runs every job the item filter accepts (all jobs without a filter) on this machine.
 */
public class ExecuteAllJobCommand extends JavaServerCommand {

    private final String interpreter;

    private final String jobContext;

    /**
     * Context parameters follow a single option name. For example, ["a=1", "b=2"] writes the
     * option once, then a=1 b=2. A null or empty list writes nothing.
     */
    private final List<String> jobContextParam;

    private final String jobResultDestDir;

    /**
     * Boxed so that null leaves the timeout option out. A value of 0 is still written, as 0,
     * because only null or empty text is skipped.
     */
    private final Integer timeout;

    /**
     * Written as a bare flag only when true; false adds nothing rather than an explicit false.
     */
    private final boolean applyContextToChildren;

    private final ItemFilter itemFilter;

    public ExecuteAllJobCommand(String interpreter, String jobContext, List<String> jobContextParam,
            String jobResultDestDir, Integer timeout, boolean applyContextToChildren, ItemFilter itemFilter) {
        this.interpreter = interpreter;
        this.jobContext = jobContext;
        this.jobContextParam = jobContextParam;
        this.jobResultDestDir = jobResultDestDir;
        this.timeout = timeout;
        this.applyContextToChildren = applyContextToChildren;
        this.itemFilter = itemFilter;
    }

    public String getInterpreter() {
        return this.interpreter;
    }

    public String getJobContext() {
        return this.jobContext;
    }

    public List<String> getJobContextParam() {
        return this.jobContextParam;
    }

    public String getJobResultDestDir() {
        return this.jobResultDestDir;
    }

    public Integer getTimeout() {
        return this.timeout;
    }

    public boolean isApplyContextToChildren() {
        return this.applyContextToChildren;
    }

    public ItemFilter getItemFilter() {
        return this.itemFilter;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // hidePasswords changes nothing here because no value goes through password(). Values
        // containing spaces, quotes, backslashes or ';' are quoted by CommandLineWriter.quote.
        return new CommandLineWriter(CommandLineNames.EXECUTE_ALL_JOB, hidePasswords)
                .option(CommandLineNames.INTERPRETER, interpreter).option(CommandLineNames.JOB_CONTEXT, jobContext)
                .options(CommandLineNames.JOB_CONTEXT_PARAM, jobContextParam)
                .option(CommandLineNames.JOB_RESULT_DEST_DIR, jobResultDestDir)
                .option(CommandLineNames.JOB_TIMEOUT, timeout)
                .flag(CommandLineNames.JOB_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren)
                .option(CommandLineNames.ITEM_FILTER, itemFilter).toString();
    }
}
