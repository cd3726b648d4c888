/*
 * Prints command-line help to the shared print writer. It prints either the commands named as
 * arguments or every option of the current mode. setValues collects the optional commandName
 * arguments into the server command, and execute reads them back through getArgValues. execute
 * rejects an unknown mode and then builds a comparator that orders options by preferred name. With
 * names given, a TalendHelpFormatter prints only a group built from those options. Without names,
 * the configured help formatter prints the mode's whole recreated group.
 */
package org.talend.commandline.command.execute;

import java.io.PrintWriter;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Group;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.builder.GroupBuilder;
import org.apache.commons.cli2.util.HelpFormatter;
import org.talend.commandline.cli.CommandLineParserUtil;
import org.talend.commandline.cli.TalendGroupBuilder;
import org.talend.commandline.cli.TalendHelpFormatter;
import org.talend.commandline.client.command.extension.HelpServerCommand;
import org.talend.commandline.mode.Mode;

public class HelpExecuteCommand extends AbstractExecuteCommand {

    @Override
    public HelpServerCommand getServerCommand() {
        return (HelpServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();

        if (commandLine == null || option == null) {
            return;
        }
        // The false flag and null exception mean that giving no command names is allowed.
        setArgValues(commandLine, option, "commandName", false, null);
    }

    private List<String> getArgValues() {
        return getServerCommand().getCommandNames();
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();

        // The check below rejects only a mode string that does not resolve, so a null mode passes
        // with m left as whatever index returns.
        Mode m = Mode.index(getMode());
        if (getMode() != null && m == null) {
            throw new IllegalArgumentException("the mode is not valid"); //$NON-NLS-1$
        }

        PrintWriter printWriter = getPrintWriter();

        // String.compareTo orders by character code, so uppercase names sort before lowercase
        // ones: "Zip" comes before "alpha".
        Comparator<Option> ascComp = new Comparator<Option>() {

            @Override
            public int compare(Option o1, Option o2) {
                return o1.getPreferredName().compareTo(o2.getPreferredName());
            }
        };

        List<String> argCommandNames = this.getArgValues();
        // Any requested name switches to the narrowed help for those commands only.
        if (argCommandNames.size() > 0) {
            TalendHelpFormatter talendHelpFormatter = new TalendHelpFormatter();

            GroupBuilder requestedGroupBuilder = new GroupBuilder();

            talendHelpFormatter.setDefaultHeader();
            talendHelpFormatter.setDefaultFooter();
            talendHelpFormatter.setDefaultDisplaySettings();
            talendHelpFormatter.setComparator(ascComp);
            talendHelpFormatter.setPrintWriter(printWriter);
            TalendGroupBuilder talendGroupBuilder = CommandLineParserUtil.getInstance()
                    .getMode2GroupBuilder().get(m);

            // Every name must resolve in the mode's group builder, so one unknown name aborts the
            // whole call before anything is printed.
            for (String commandName : argCommandNames) {
                Option option = talendGroupBuilder.getOptionByName(commandName);
                if (option == null) {
                    throw new IllegalArgumentException("the argument of help for special command is not valid.");
                }
                requestedGroupBuilder.withOption(option);
            }

            talendHelpFormatter.setGroup(requestedGroupBuilder.create());

            talendHelpFormatter.printSimply();

        } else {
        // The full help path needs a formatter supplied by the base class.
        HelpFormatter helpFormatter = getHelpFormatter();
        if (helpFormatter == null) {
            throw new IllegalArgumentException("can't set the help system"); //$NON-NLS-1$
        }

        helpFormatter.setComparator(ascComp);
        helpFormatter.setPrintWriter(printWriter);

        TalendGroupBuilder talendGroupBuilder = CommandLineParserUtil.getInstance()
                .getMode2GroupBuilder().get(m);

        // The group is rebuilt from the mode's builder on each call rather than reused.
        Group group = talendGroupBuilder.reCreate(true);

        helpFormatter.setGroup(group);

        helpFormatter.print();

        }
        return null;
    }

}
