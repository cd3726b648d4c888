/*
 * Prints a 100-character-wide boxed help table for item filters. computeLines() asks
 * ItemFilterHelpSwitch for one HelpLine per filter in FilterRegistry's help list. showHelp then
 * sets maxTextSize to the widest pattern text, and that value must be known before
 * computeLines(HelpLine) wraps each description into the space left and pads both columns. main
 * prints the table to standard output.
 */
package org.talend.commandline.filter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli2.util.HelpFormatter;
import org.talend.commandline.cli.TalendHelpFormatter;
import org.talend.commandline.client.filter.ItemFilter;

public class FilterHelpFormatter {

    private static final char SPACE = ' ';

    public static void main(String[] args) {
        PrintWriter printWriter = new PrintWriter(System.out);

        FilterHelpFormatter filterHelpFormatter = new FilterHelpFormatter(printWriter);

        filterHelpFormatter.showHelp();
    }

    public static class HelpLine {

        String text;

        String desc;

        public HelpLine(String text, String desc) {
            this.text = text;
            this.desc = desc;
        }

    }

    /**
     * Subclasses HelpFormatter only so this class can call its protected static wrap.
     */
    static class MyHelpFormatter extends HelpFormatter {

        protected static List<String> myWrap(String text, int width) {
            return HelpFormatter.wrap(text, width);
        }
    }

    private PrintWriter printWriter;

    /**
     * Width of the pattern column; it is set in showHelp before any row is built and never shrinks
     * between calls.
     */
    private int maxTextSize = 0;

    public FilterHelpFormatter(PrintWriter printWriter) {
        super();
        this.printWriter = printWriter;
    }

    public void showHelp() {
        List<HelpLine> lines = computeLines();

        for (HelpLine helpLine : lines) {
            maxTextSize = Math.max(maxTextSize, helpLine.text.length());
        }
        // The rows built below are 100 characters wide: "| ", padded content, then " |".
        String helpDivider = TalendHelpFormatter.genDivider(98);
        printWriter.println(helpDivider);
        printLine("Filters are only applied on the last version of each item");
        printLine(" ");
        for (HelpLine helpLine : lines) {
            for (String line : computeLines(helpLine)) {
                printWriter.println(line);
            }
        }
        printWriter.println(helpDivider);
        printWriter.flush();
    }

    private void printLine(String string) {
        StringBuffer stringBuffer = new StringBuffer(500);
        stringBuffer.append("|");
        stringBuffer.append(SPACE);
        // Pads the text to 96 characters, giving 1 + 1 + 96 + 1 + 1 = 100 characters per line.
        fillSpaces(stringBuffer, string, 96);
        stringBuffer.append(SPACE);
        stringBuffer.append("|");
        printWriter.println(stringBuffer.toString());
    }

    private List<HelpLine> computeLines() {
        List<HelpLine> lines = new ArrayList<FilterHelpFormatter.HelpLine>();
        ItemFilterHelpSwitch itemFilterHelpSwitch = new ItemFilterHelpSwitch();
        for (ItemFilter itemFilter : FilterRegistry.getInstance().getHelpRegistry()) {
            HelpLine helpLine = itemFilterHelpSwitch.doSwitch(itemFilter);
            lines.add(helpLine);
        }
        return lines;
    }

    private List<String> computeLines(HelpLine helpLine) {
        List<String> lines = new ArrayList<String>();

        // The description width is 93 minus the pattern width; with a widest pattern of 20 it is
        // 73, and 1 + 1 + 20 + 3 + 73 + 1 + 1 = 100.
        int availableDescLength = 100 - "|".length() - 1 - maxTextSize
                - "   ".length() - 1 - "|".length();
        for (String line : wrap(helpLine.desc, availableDescLength)) {
            StringBuffer stringBuffer = new StringBuffer(500);
            stringBuffer.append("|");
            stringBuffer.append(SPACE);
            // Only the first wrapped line shows the pattern; continuation lines get a blank
            // pattern column so descriptions stay aligned.
            if (lines.size() == 0) {
                fillSpaces(stringBuffer, helpLine.text, maxTextSize);
            } else {
                fillSpaces(stringBuffer, "", maxTextSize);
            }
            stringBuffer.append("   ");
            fillSpaces(stringBuffer, line, availableDescLength);
            stringBuffer.append(SPACE);
            stringBuffer.append("|");
            lines.add(stringBuffer.toString());
        }

        return lines;
    }


    private List<String> wrap(String text, int availableDescLength) {
        return MyHelpFormatter.myWrap(text, availableDescLength);
    }

    /**
     * Appends the string and pads it with spaces up to maxLength; a longer string is neither
     * padded nor cut, so its row grows wider than the box.
     */
    private void fillSpaces(StringBuffer stringBuffer, String string, int maxLength) {
        stringBuffer.append(string);
        for (int i = 0; i < (maxLength - string.length()); i++) {
            stringBuffer.append(SPACE);
        }
    }
}
