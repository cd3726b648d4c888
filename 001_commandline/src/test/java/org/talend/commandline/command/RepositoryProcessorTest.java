/*
 * Exercises project, item, metadata, version and reference commands in NORMAL mode on a local
 * workspace inside a JUnit temporary directory. Before each test, the platform starts with
 * osgi.instance.area on that workspace, and one command line creates projects DEMO and LIB. Each
 * test passes semicolon-separated command lines to run and checks the printed output, the item
 * files the local repository writes as key=value text, and the settings files. The last test also
 * clears the repository context that its refused initRemote leaves in the shared CorePlugin
 * context.
 */
package org.talend.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.CommandLineApplication;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.mode.Mode;
import org.talend.commandline.repository.CommandlineLocalRepositoryFactory;
import org.talend.core.CorePlugin;
import org.talend.core.repository.model.ProxyRepositoryFactory;

import host.Launcher;

/**
 * The repository, project and item jobs of the command processor, run as commands in NORMAL mode on a local
 * workspace.
 */
public class RepositoryProcessorTest {

    @TempDir
    File dir;

    private File workspace;

    @BeforeEach
    void startOnWorkspace() throws Exception {
        workspace = new File(dir, "ws"); //$NON-NLS-1$
        System.setProperty("osgi.instance.area", workspace.getPath()); //$NON-NLS-1$
        Launcher.startPlatform();
        // Both projects exist in every test, but none is logged on yet, so each test starts with
        // logonProject.
        run("initLocal;createProject -pn demo -pd d -pl java -pa me@example.org;" //$NON-NLS-1$
                + "createProject -pn lib -pd l -pl java -pa me@example.org"); //$NON-NLS-1$
    }

    private String run(String commands) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CommandLineHandler(Mode.NORMAL, out).init().execute(commands);
        return out.toString("UTF-8"); //$NON-NLS-1$
    }

    private File write(String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void projectsAndJobsFromScripts() throws Exception {
        // Appending this line makes DEMO reference LIB, which listProject then shows as
        // reference=[LIB.
        Files.write(new File(workspace, "DEMO/project.properties").toPath(), "reference.0.project=LIB\n".getBytes(), //$NON-NLS-1$ //$NON-NLS-2$
                java.nio.file.StandardOpenOption.APPEND);
        File job = write("job.txt", "context Default\nparameter Default host=h\ncomponent tJava tJava_1 CODE=x\n"); //$NON-NLS-1$ //$NON-NLS-2$
        File bad = write("bad.txt", "context Default\naddComponent tJava\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // The script holds one command per line. job1 is created twice, so the second attempt must
        // report that the job exists while the other lines still run.
        File script = write("script.txt", "createJob job1 -sf " + job + "\ncreateJob job2 -sf " + job //$NON-NLS-1$ //$NON-NLS-2$
                + "\ncreateJob job3 -sf " + bad + "\ncreateJob job1 -sf " + job + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        String output = run("logonProject -pn DEMO;listProject;scriptFile " + script //$NON-NLS-1$
                + ";listJob;listItem -m -if label=job2"); //$NON-NLS-1$
        assertTrue(output.contains("reference=[LIB"), output); //$NON-NLS-1$
        // the command line runs on its own local repository factory
        assertTrue(ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider() instanceof CommandlineLocalRepositoryFactory);
        assertTrue(output.contains("bad.txt:2: unknown statement") && output.contains("Job job1 already exists"), output); //$NON-NLS-1$ //$NON-NLS-2$
        // listJob prints a folder heading followed by labels indented by two spaces.
        assertTrue(output.matches("(?s).*\\[Standard Jobs\\]\\R  job1\\R  job2\\R.*"), output); //$NON-NLS-1$
        // listItem -m with the label=job2 filter prints each item under its type heading with its
        // version. The negative lookahead checks that job1 does not follow.
        assertTrue(output.matches("(?s).*\\[PROCESS\\]\\R  job2 \\[v0.1\\]\\R(?!  job1).*"), output); //$NON-NLS-1$
        // Failed commands are recorded in status.log at the workspace root.
        assertTrue(read(new File(workspace, "status.log")).contains("FAILED createJob job3")); //$NON-NLS-1$ //$NON-NLS-2$
        // The item keeps the description's context parameter under indexed
        // process.context.N.param.M keys.
        assertTrue(read(new File(workspace, "DEMO/process/job1_0.1.item")).contains("process.context.0.param.0.value=h")); //$NON-NLS-1$ //$NON-NLS-2$

        output = run("logoffProject;listJob"); //$NON-NLS-1$
        // After logoffProject, listJob is refused because no project is logged on.
        assertTrue(output.contains("should be logged on a repository"), output); //$NON-NLS-1$
    }

    @Test
    public void itemsMetadataAndSettings() throws Exception {
        // The file describes two database connections, and delimited.csv describes two files. The
        // second importDatabaseMetadata of the same file must be refused because the name pg
        // already exists.
        File db = write("db.csv", "Name,DbType,Url\npg,PostgreSQL,jdbc:postgresql:x\nh2,H2,jdbc:h2:mem:x\n"); //$NON-NLS-1$ //$NON-NLS-2$
        File delimited = write("delim.csv", "Name,FilePath\ncustomers,/d/c.csv\norders,/d/o.csv\n"); //$NON-NLS-1$ //$NON-NLS-2$
        File job = write("job.txt", "context Default\n"); //$NON-NLS-1$ //$NON-NLS-2$
        File zip = new File(dir, "items.zip"); //$NON-NLS-1$
        String output = run("logonProject -pn DEMO;createJob job1 -sf " + job + ";createJob job2 -sf " + job //$NON-NLS-1$ //$NON-NLS-2$
                + ";importDatabaseMetadata " + db + ";importDelimitedMetadata " + delimited + ";importDatabaseMetadata " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + db + ";exportItems " + zip + ";setUserComponentPath -p " + dir + ";executeReport -n r1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(output.contains("pg already exists"), output); //$NON-NLS-1$
        assertTrue(output.contains("data-quality service, which is not installed"), output); //$NON-NLS-1$
        File prefs = new File(workspace, ".settings/org.talend.designer.components.localprovider.prefs"); //$NON-NLS-1$
        // Properties text escapes a colon with a backslash, so the expected folder is escaped the
        // same way.
        assertTrue(read(prefs).contains("USER_COMPONENTS_FOLDER=" + dir.getPath().replace(":", "\\:")), read(prefs)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // This is the same id extraction as elsewhere: the value of the last id= line in job1's
        // item file.
        String id = read(new File(workspace, "DEMO/process/job1_0.1.item")).replaceAll("(?s).*\nid=(\\S+).*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // caller's tRunJob points at job1 by id and version 0.1, so changing caller's version with
        // -flv also moves job1.
        File caller = write("caller.txt", "component tRunJob tRunJob_1 PROCESS:PROCESS_TYPE_PROCESS=" + id //$NON-NLS-1$ //$NON-NLS-2$
                + " PROCESS:PROCESS_TYPE_VERSION=0.1\n"); //$NON-NLS-1$
        // setUserComponentPath -c clears the user component folder. The items exported from DEMO
        // are imported into LIB twice, and the second import reports that job1 0.1 is already
        // there. nextMajor takes caller from 0.1 to 1.0, job2 goes to 3.5 and is then refused the
        // downgrade to 1.0, h2 gets status PROD, and orders is deleted.
        output = run("setUserComponentPath -c;logoffProject;logonProject -pn LIB;importItems " + zip //$NON-NLS-1$
                + " -s -sl -im;importItems " + zip + ";createJob caller -sf " + caller //$NON-NLS-1$ //$NON-NLS-2$
                + ";changeVersion nextMajor -flv -if label=caller;changeVersion 3.5 -if label=job2;" //$NON-NLS-1$
                + "changeVersion 1.0 -if label=job2;changeStatus PROD -if label=h2;deleteItems -if label=orders;listItem -m"); //$NON-NLS-1$
        assertTrue(read(prefs).contains("USER_COMPONENTS_FOLDER=\n"), read(prefs)); //$NON-NLS-1$
        assertTrue(output.contains("job1 version 0.1 is in the project already"), output); //$NON-NLS-1$
        assertTrue(output.contains("Cannot downgrade version of item job2"), output); //$NON-NLS-1$
        // job1 reaches 1.0 only through -flv on caller, since no version change names it directly.
        assertTrue(output.matches("(?s).*\\[PROCESS\\]\\R  caller \\[v1.0\\]\\R  job1 \\[v1.0\\]\\R  job2 \\[v3.5\\]\\R.*"), output); //$NON-NLS-1$
        // with fix-latest the called job gets the new version too, and the call names it
        assertTrue(read(new File(workspace, "LIB/process/caller_1.0.item")).contains("parameter.2.value=1.0")); //$NON-NLS-1$ //$NON-NLS-2$
        // After the imports, LIB's project settings are expected to carry
        // implicitContext.parameters=true.
        assertTrue(read(new File(workspace, "LIB/project.properties")).contains("implicitContext.parameters=true")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.matches("(?s).*\\[METADATA_CONNECTIONS\\]\\R  h2 \\[v0.1\\]\\R  pg \\[v0.1\\]\\R.*"), output); //$NON-NLS-1$
        // orders is gone after deleteItems, which leaves customers alone under the delimited-file
        // heading at the end of the output.
        assertTrue(output.matches("(?s).*\\[METADATA_FILE_DELIMITED\\]\\R  customers \\[v0.1\\]\\s*"), output); //$NON-NLS-1$
        // Exactly the two imported connections exist as files in LIB, so the refused second pg
        // import wrote nothing.
        assertEquals(2, new File(workspace, "LIB/metadata/connections").list().length); //$NON-NLS-1$
        assertTrue(read(new File(workspace, "LIB/metadata/connections/h2_0.1.item")).contains("statusCode=PROD")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void changeVersionOfJobsCallingEachOther() throws Exception {
        // The two items are written straight to disk, each with a tRunJob whose process parameter
        // names the other's id, so a and b call each other.
        new File(workspace, "DEMO/process").mkdirs(); //$NON-NLS-1$
        for (String[] job : new String[][] { { "a", "b" }, { "b", "a" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            write("ws/DEMO/process/" + job[0] + "_0.1.item", "type=PROCESS\nid=" + job[0] + "\nlabel=" + job[0] //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "\nversion=0.1\nprocess.node.0.componentName=tRunJob\nprocess.node.0.parameter.0.name=" //$NON-NLS-1$
                    + "PROCESS:PROCESS_TYPE_PROCESS\nprocess.node.0.parameter.0.value=" + job[1] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // nextMinor with -flv on a reaches b through the call and leads back to a. Both items end
        // at 0.2, so each is raised only once.
        String output = run("logonProject -pn DEMO;changeVersion nextMinor -flv -if label=a;listItem -m"); //$NON-NLS-1$
        assertTrue(output.matches("(?s).*\\[PROCESS\\]\\R  a \\[v0.2\\]\\R  b \\[v0.2\\]\\R.*"), output); //$NON-NLS-1$
    }

    @Test
    public void adminServerJobsStopWithoutIt() throws Exception {
        File job = write("job.txt", "context Default\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // addReference and deleteReference are refused on a local connection. createTask and
        // checkAndUpdate try the administration server and fail to connect, and initRemote then
        // meets no licence.
        String output = run("logonProject -pn DEMO;createJob job1 -sf " + job + ";addReference -ref LIB/master;" //$NON-NLS-1$ //$NON-NLS-2$
                + "deleteReference -ref LIB;createTask t -jn job1 -es s;checkAndUpdate;" //$NON-NLS-1$
                + "initRemote http://localhost:8080/tac -ul u@example.org -up p"); //$NON-NLS-1$
        assertTrue(output.contains("references can only be added on a remote connection"), output); //$NON-NLS-1$
        assertTrue(output.contains("references can only be deleted on a remote connection"), output); //$NON-NLS-1$
        // createTask and checkAndUpdate both need the administration server
        assertTrue(output.contains("ConnectException: Cannot connect to the administration server"), output); //$NON-NLS-1$
        assertTrue(output.contains("IllegalStateException: Cannot connect to the administration server"), output); //$NON-NLS-1$
        // The failed checkAndUpdate leaves the static finishUpdate flag false.
        assertFalse(CommandLineApplication.finishUpdate);
        assertTrue(output.contains("No licence"), output); //$NON-NLS-1$
        // the refused initRemote leaves its user in the session: drop it for the tests run later in this JVM
        CorePlugin.getContext().putProperty("repositoryContext", null); //$NON-NLS-1$
    }
}
