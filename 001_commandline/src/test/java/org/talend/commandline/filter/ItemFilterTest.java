package org.talend.commandline.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.commandline.ParserException;
import org.talend.commandline.client.filter.ItemFilter;

/**
 * The item filter language (-if option): keys, parsing, value checks, matching, text form, help.
 */
public class ItemFilterTest {

    private static boolean accepts(String expression, Object value) throws ParserException {
        return new ValueFilterAcceptSwitch(value).doSwitch(new ItemFilterParser().parse(expression));
    }

    @Test
    public void keysAreUniqueAndNoneStartsAnother() {
        List<String> keys = new ArrayList<String>(FilterRegistry.getInstance().getSimpleFilterPatterns());
        assertEquals(10, keys.size());
        for (String key : keys) {
            for (String other : keys) {
                assertTrue(key.equals(other) || !other.startsWith(key), key + " starts " + other);
            }
        }
    }

    @Test
    public void acceptsByTheParsedTree() throws ParserException {
        assertTrue(accepts("(label=foo)or(label%job_?)", "FOO"));
        assertTrue(accepts("(label=foo)or(label%job_?)", "job_1"));
        assertFalse(accepts("(label=foo)or(label%job_?)", "job_12"));
        assertFalse(accepts("!label%job*", "job_1"));
        assertTrue(accepts("(type=process)and(!label=x)", "PROCESS"));
        assertTrue(accepts("version<1.10", "1.9"));
        assertFalse(accepts("version>1.10", "1.9"));
        assertFalse(accepts("status=dev", "DEV"));
    }

    @Test
    public void rejectsBadExpressions() {
        String[] bad = { "(label=a) and (label=b)", "(label=a)and(label=b)or(label=c)", "(label=a", "label=a)",
                "type=noSuchType", "version>lastVersion", "label%a;b", "path%1abc", "colour=red" };
        for (String expression : bad) {
            assertThrows(ParserException.class, () -> new ItemFilterParser().parse(expression), expression);
        }
    }

    @Test
    public void textFormParsesBackToTheSameFilter() throws ParserException {
        String expression = "((label%a*)or(path%x/*))and(!version<lastVersion)and(author=me)";
        ItemFilter filter = new ItemFilterParser().parse(expression);
        assertEquals(expression, filter.toString());
        assertEquals(expression, new ItemFilterParser().parse(filter.toString()).toString());
    }

    @Test
    public void helpHasALineForEveryFilter() {
        StringWriter text = new StringWriter();
        new FilterHelpFormatter(new PrintWriter(text)).showHelp();
        assertTrue(text.toString().contains("(filter1)and(filter2)[...]"));
        for (String key : FilterRegistry.getInstance().getSimpleFilterPatterns()) {
            assertTrue(text.toString().contains("| " + key), key);
        }
    }
}
