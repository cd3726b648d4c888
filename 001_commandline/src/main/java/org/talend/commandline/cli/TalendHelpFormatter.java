/*
 * Configures a Commons CLI2 help formatter with pipe borders, a three-space gutter, a page width
 * of 100 and a matching divider. It also supplies a default header, footer and display settings
 * that callers apply before printSimply prints header, help and footer and flushes the writer.
 */
package org.talend.commandline.cli;

import java.util.Set;

import org.apache.commons.cli2.DisplaySetting;
import org.apache.commons.cli2.util.HelpFormatter;

public class TalendHelpFormatter extends HelpFormatter {

    public TalendHelpFormatter() {
        super("|", "   ", "|", 100);
        setDefaultDivider();
    }

    public void setDefaultDivider() {
        setDivider(genDivider(this.getPageWidth()));// 100+2
    }

    /**
     * Wraps width dashes in plus signs; for example, width 3 gives "+---+".
     */
    public static String genDivider(final int width) {
        final StringBuffer sb = new StringBuffer();
        sb.append('+');
        for (int i = 0; i < width; i++) {
            sb.append('-');
        }
        sb.append('+');
        return sb.toString();
    }

    public void setDefaultHeader() {
        final StringBuffer buffer = new StringBuffer("Acme Commandline Plugin : ");
        buffer.append('\n');
        buffer.append(" * arguments can be surrounded by (\") or (') characters");
        buffer.append('\n');
        buffer.append(" * the semi-colon (;) character can be used to separate commands from each other");
        buffer.append('\n');
        buffer.append(" * special characters (space \\ \" ' ;) can be escaped using the character (\\) ");
        setHeader(buffer.toString());
    }

    public void setDefaultFooter() {
        setFooter(" Copyright (C) Acme. - www.acme.example"); //$NON-NLS-1$
    }

    /**
     * Edits the set returned by getDisplaySettings and sets it back, so group names are left out
     * of the help output.
     */
    public void setDefaultDisplaySettings() {
        final Set displaySettings = getDisplaySettings();
        displaySettings.remove(DisplaySetting.DISPLAY_GROUP_NAME);// remove the GROUP name
        setDisplaySettings(displaySettings);
    }

    /**
     * Flushes at the end so all printed text reaches the writer's target.
     */
    public void printSimply() {
        printHeader();
        printHelp();
        printFooter();
        getPrintWriter().flush();
    }

}
