/*
 * Tests the item filter language used by the -if option. Most tests parse an expression with
 * ItemFilterParser and then do one of three things: evaluate the resulting tree against a single
 * value through ValueFilterAcceptSwitch, expect a ParserException, or compare the filter's text
 * form with the input. The last test starts the platform on a temporary workspace, creates job_1
 * in project DEMO and queries the IFilterService found through GlobalServiceRegister.
 */
package org.talend.commandline.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.ParserException;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.client.filter.ItemFilter;
import org.talend.commandline.mode.Mode;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.services.IFilterService;

import host.Launcher;

/**
 * The item filter language (-if option): keys, parsing, value checks, matching, text form, the filter service.
 */
public class ItemFilterTest {

    private static boolean accepts(String expression, Object value) throws ParserException {
        // The one value is tested against every leaf of the tree whatever its key, so the same
        // string can satisfy label, type and version conditions.
        return new ValueFilterAcceptSwitch(value).doSwitch(new ItemFilterParser().parse(expression));
    }

    @Test
    public void keysAreUniqueAndNoneStartsAnother() {
        List<String> keys = new ArrayList<String>(FilterRegistry.getInstance().getSimpleFilterPatterns());
        // There are ten keys, and the check fails if one key is a prefix of another.
        assertEquals(10, keys.size());
        for (String key : keys) {
            for (String other : keys) {
                assertTrue(key.equals(other) || !other.startsWith(key), key + " starts " + other);
            }
        }
    }

    @Test
    public void acceptsByTheParsedTree() throws ParserException {
        // label=foo accepts FOO, yet status=dev below rejects DEV, so case handling depends on the
        // key. With %, ? matches exactly one character and * matches any run, so job_? accepts
        // job_1 but not job_12.
        assertTrue(accepts("(label=foo)or(label%job_?)", "FOO"));
        assertTrue(accepts("(label=foo)or(label%job_?)", "job_1"));
        assertFalse(accepts("(label=foo)or(label%job_?)", "job_12"));
        assertFalse(accepts("!label%job*", "job_1"));
        assertTrue(accepts("(type=process)and(!label=x)", "PROCESS"));
        // Versions compare by numeric parts, so 1.9 is below 1.10.
        assertTrue(accepts("version<1.10", "1.9"));
        assertFalse(accepts("version>1.10", "1.9"));
        assertFalse(accepts("status=dev", "DEV"));
    }

    @Test
    public void rejectsBadExpressions() {
        // The rejected forms are: spaces around an operator, and and or mixed in one chain, an
        // unbalanced parenthesis on either side, an unknown type, lastVersion used with >, a
        // semicolon inside a pattern, the path pattern 1abc, and an unknown key.
        String[] bad = { "(label=a) and (label=b)", "(label=a)and(label=b)or(label=c)", "(label=a", "label=a)",
                "type=noSuchType", "version>lastVersion", "label%a;b", "path%1abc", "colour=red" };
        for (String expression : bad) {
            assertThrows(ParserException.class, () -> new ItemFilterParser().parse(expression), expression);
        }
    }

    @Test
    public void textFormParsesBackToTheSameFilter() throws ParserException {
        // toString must reproduce the input exactly, and parsing that text again must give the
        // same text.
        String expression = "((label%a*)or(path%x/*))and(!version<lastVersion)and(author=me)";
        ItemFilter filter = new ItemFilterParser().parse(expression);
        assertEquals(expression, filter.toString());
        assertEquals(expression, new ItemFilterParser().parse(filter.toString()).toString());
    }

    /**
     * The host's IFilterService (registered in plugin.xml) on a job of a local project.
     */
    @Test
    public void filterServiceChecksAndMatchesItems(@TempDir File dir) throws Exception {
        System.setProperty("osgi.instance.area", new File(dir, "ws").getPath());
        Launcher.startPlatform();
        File script = new File(dir, "job.txt");
        Files.write(script.toPath(), "context Default\n".getBytes(StandardCharsets.UTF_8));
        new CommandLineHandler(Mode.NORMAL, new ByteArrayOutputStream()).init().execute("initLocal;createProject -pn demo -pd d "
                + "-pl java -pa me@example.org;logonProject -pn DEMO;createJob job_1 -sf " + script);
        IFilterService service = (IFilterService) GlobalServiceRegister.getDefault().getService(IFilterService.class);
        // checkFilterError returns null for a valid expression and a message for an invalid one,
        // here the unbalanced parenthesis.
        assertNull(service.checkFilterError("(label%job_?)or(type=process)"));
        assertTrue(service.checkFilterError("(label=a").contains("too many ("));
        Item item = ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).get(0).getProperty().getItem();
        // An empty filter accepts the item, and label=JOB_1 matches the label job_1.
        assertTrue(service.isFilterAccepted(item, "") && service.isFilterAccepted(item, "(label=JOB_1)and(type=process)"));
        // A filter that does not parse accepts nothing.
        assertFalse(service.isFilterAccepted(item, "!label%job_?") || service.isFilterAccepted(item, "(label=job_1"));
    }
}
