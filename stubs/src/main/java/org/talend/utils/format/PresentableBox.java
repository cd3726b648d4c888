// Stand-in for the host studio's org.talend.utils.format.PresentableBox (text framed in a box).
package org.talend.utils.format;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames a title (may be null) and a content, one box line per text line:
 *
 * <pre>
 * +-------+
 * | title |
 * +-------+
 * | text  |
 * +-------+
 * </pre>
 */
public class PresentableBox {

    private final String title;

    private final String content;

    private final int minWidth;

    /**
     * @param minWidth the least inner width of the box, 0 to fit the text
     */
    public PresentableBox(String title, String content, int minWidth) {
        this.title = title;
        this.content = content == null ? "" : content; //$NON-NLS-1$
        this.minWidth = minWidth;
    }

    public String getFullBox() {
        List<String> titleLines = title == null ? new ArrayList<String>() : lines(title);
        List<String> contentLines = lines(content);
        int width = minWidth;
        for (String line : titleLines) {
            width = Math.max(width, line.length());
        }
        for (String line : contentLines) {
            width = Math.max(width, line.length());
        }
        StringBuilder border = new StringBuilder("+"); //$NON-NLS-1$
        for (int i = 0; i < width + 2; i++) {
            border.append('-');
        }
        border.append('+').append('\n');
        StringBuilder box = new StringBuilder(border);
        if (!titleLines.isEmpty()) {
            append(box, titleLines, width);
            box.append(border);
        }
        append(box, contentLines, width);
        box.append(border);
        return box.toString();
    }

    private static void append(StringBuilder box, List<String> lines, int width) {
        for (String line : lines) {
            box.append("| ").append(line); //$NON-NLS-1$
            for (int i = line.length(); i < width; i++) {
                box.append(' ');
            }
            box.append(" |\n"); //$NON-NLS-1$
        }
    }

    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<String>();
        for (String line : text.split("\\r?\\n", -1)) { //$NON-NLS-1$
            lines.add(line.replace("\t", "    ")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return lines;
    }
}
