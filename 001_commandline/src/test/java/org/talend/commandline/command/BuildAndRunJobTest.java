/*
 * Exercises job commands end to end in NORMAL mode against a fresh local workspace inside a JUnit
 * temporary directory. Before each test, the platform starts with osgi.instance.area pointing at
 * that workspace, two job description files are written, and one command line creates project
 * demo, logs on to it and creates job1 and job2 from those files. Each test then passes a
 * semicolon-separated command line to run, which returns everything the handler printed. The test
 * checks that text and the files the commands wrote. The entry helper reads a zip entry back as
 * text, and id reads an item's id from its file in the workspace.
 */
package org.talend.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.cli.CommandLineHandler;
import org.talend.commandline.mode.Mode;

import host.Launcher;

/**
 * The build, export, publish and run jobs of the command processor and job handler, run as commands in NORMAL mode
 * on a project with two jobs.
 */
public class BuildAndRunJobTest {

    @TempDir
    File dir;

    private File workspace;

    @BeforeEach
    void startWithJobs() throws Exception {
        // The workspace lives inside the temporary directory, so every test starts with no
        // projects; the property is set before the platform starts.
        workspace = new File(dir, "ws"); //$NON-NLS-1$
        System.setProperty("osgi.instance.area", workspace.getPath()); //$NON-NLS-1$
        Launcher.startPlatform();
        // job1 has two contexts with a different host value each, and one tDBInput component that
        // names a driver jar. The jar name is what detectCVE matches in projectToolsJobs, and the
        // Prod value is what the build's start script carries.
        File job1 = write("job1.txt", "context Default\nparameter Default host=h\ncontext Prod\nparameter Prod host=p\n" //$NON-NLS-1$ //$NON-NLS-2$
                + "component tDBInput tDBInput_1 DRIVER=postgresql-42.2.5.jar\n"); //$NON-NLS-1$
        File job2 = write("job2.txt", "context Default\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // The project is created as demo but logged on as DEMO, and every item path below uses
        // DEMO, so the project's technical name is upper case.
        run("initLocal;createProject -pn demo -pd d -pl java -pa me@example.org;logonProject -pn DEMO;" //$NON-NLS-1$
                + "createJob job1 -sf " + job1 + ";createJob job2 -sf " + job2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String run(String commands) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CommandLineHandler(Mode.NORMAL, out).init().execute(commands);
        // The output is decoded as UTF-8 so the assertions compare text.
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

    private String entry(File zip, String name) throws Exception {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // getEntry returns null for a name that is not in the archive, and getInputStream then
            // throws, so a missing entry fails the test instead of yielding empty text.
            return new String(zipFile.getInputStream(zipFile.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String id(String item) throws Exception {
        // Item files are key=value text, one pair per line. The greedy pattern keeps the value of
        // the last line that starts with id= after a newline, so for the lines type=PROCESS,
        // id=abc, label=job1 the result is abc. If no line matches, the whole file text comes back
        // unchanged.
        return read(new File(workspace, item)).replaceAll("(?s).*\nid=(\\S+).*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void exportBuildAndPublish() throws Exception {
        // One line runs every export, build and publish variant. A refused command prints its
        // error and the following commands still run, which is why the checks search the combined
        // output.
        String output = run("exportJob job1 -dd " + dir + "/e -ant -maven;exportJob job1 -dd " + dir + "/e -af j1;" //$NON-NLS-1$ //$NON-NLS-2$
                + "exportJob JOB1 -dd " + dir + "/e;exportAllJob -dd " + dir + "/all -if label=job2;" //$NON-NLS-1$ //$NON-NLS-2$
                + "buildJob job1 -dd " + dir + "/b -af ms -bt Microservice;" //$NON-NLS-1$ //$NON-NLS-2$
                + "buildJob job1 -dd " + dir + "/b -af build1 -jc Prod -jv 0.1;" //$NON-NLS-1$ //$NON-NLS-2$
                + "publishJob job1 -r " + new File(dir, "repo").toURI() + " -p x -a art -g org.demo -pv 1.2.0 -s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(output.contains("Not allow option \"-ant\" coexists with option \"-maven\""), output); //$NON-NLS-1$
        // job labels match exactly
        assertTrue(output.contains("Job JOB1 not found"), output); //$NON-NLS-1$
        // Only j1.zip is left in e: the -ant/-maven run is refused, JOB1 is not found, and the run
        // with -af j1 names its own archive.
        assertEquals("[j1.zip]", java.util.Arrays.toString(new File(dir, "e").list())); //$NON-NLS-1$ //$NON-NLS-2$
        // The label=job2 filter limits exportAllJob to job2. Without -af, the archive is named
        // label_version.zip.
        assertEquals("[job2_0.1.zip]", java.util.Arrays.toString(new File(dir, "all").list())); //$NON-NLS-1$ //$NON-NLS-2$
        String start = entry(new File(dir, "b/build1.zip"), "job1/job1_run.sh"); //$NON-NLS-1$ //$NON-NLS-2$
        // The start script carries the job name, the -jv version, the -jc context and that
        // context's parameter values, here host=p from Prod.
        assertTrue(start.contains("--job=job1 --version=0.1 --context=Prod --context_param host=p"), start); //$NON-NLS-1$
        // a microservice build before it leaves the next build a plain job build
        assertTrue(entry(new File(dir, "b/build1.zip"), "items/DEMO/process/job1_0.1.item").contains("label=job1")); //$NON-NLS-1$ //$NON-NLS-2$
        // With -s the publish is a snapshot, so version 1.2.0 becomes 1.2.0-SNAPSHOT in the Maven
        // layout group/artifact/version.
        assertTrue(new File(dir, "repo/org/demo/art/1.2.0-SNAPSHOT/art-1.2.0-SNAPSHOT.zip").isFile()); //$NON-NLS-1$
    }

    @Test
    public void executeJobsIntoResultFolders() throws Exception {
        // -jcp takes several name=value pairs that override or add context parameters. -jrdd names
        // the folder that receives each job's stdout, its exit code and the run state.
        String output = run("executeJob job1 -jc Prod -jcp host=h1 extra=x -jrdd " + dir + "/r1;" //$NON-NLS-1$ //$NON-NLS-2$
                + "executeAllJob -jcp who=me -jrdd " + dir + "/r2;executeJob job2 -jc Missing"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(read(new File(dir, "r1/job1_stdout")).contains( //$NON-NLS-1$
                "Job job1 0.1\nContext: Prod\nContext parameter: host=h1\nContext parameter: extra=x")); //$NON-NLS-1$
        // Exit code 0 and state COMPLETED in r1 come from the single job1 run.
        assertEquals("0", read(new File(dir, "r1/job1_exit")).trim()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("COMPLETED", read(new File(dir, "r1/state")).trim()); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(read(new File(dir, "r2/job2_stdout")).contains("Context parameter: who=me")); //$NON-NLS-1$ //$NON-NLS-2$
        // executeAllJob runs both jobs into one folder, and each job's files there are prefixed
        // with its label.
        assertTrue(new File(dir, "r2/job1_stdout").isFile()); //$NON-NLS-1$
        // An unknown context is reported in the output instead of being run.
        assertTrue(output.contains("The job job2 has no context Missing"), output); //$NON-NLS-1$
    }

    @Test
    public void projectToolsJobs() throws Exception {
        // The CVE list names the same driver jar as job1's tDBInput, so detectCVE reports job1.
        // The report line joins id, module, fixed version, item type, label and version with
        // semicolons.
        File cve = write("cve.json", "[{\"id\":\"CVE-1\",\"module\":\"postgresql-42.2.5.jar\",\"fixedIn\":\"9\"}]"); //$NON-NLS-1$ //$NON-NLS-2$
        String id = id("DEMO/process/job1_0.1.item"); //$NON-NLS-1$
        File db = write("db.csv", "Name,Url\ncon1,jdbc:h2:mem:x\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // This run stands alone so that its missing-option message is checked separately from the
        // output of the next run.
        assertTrue(run("buildItemSources " + id).contains("Missing required option -iv")); //$NON-NLS-1$ //$NON-NLS-2$
        // changeMavenVersion bad..v is rejected, while 2.0.0 is stored on job1's item as
        // additional.USER_VERSION. exportAsCWM stops because there is no licence.
        String output = run("buildItemSources " + id + " -iv 0.1;regenerateAllPoms;changeMavenVersion 2.0.0 -if label=job1;" //$NON-NLS-1$ //$NON-NLS-2$
                + "changeMavenVersion bad..v;detectCVE -cif " + cve + " -rf " + dir + "/cve.txt;" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "importDatabaseMetadata " + db + ";exportAsCWM con1 -dd " + dir); //$NON-NLS-1$ //$NON-NLS-2$
        // buildItemSources writes the item under DEMO/poms/jobs/process/<label>_<version>, and
        // regenerateAllPoms also gives job2 a pom.xml.
        assertTrue(new File(workspace, "DEMO/poms/jobs/process/job1_0.1/items/DEMO/process/job1_0.1.item").isFile()); //$NON-NLS-1$
        assertTrue(new File(workspace, "DEMO/poms/jobs/process/job2_0.1/pom.xml").isFile()); //$NON-NLS-1$
        assertTrue(read(new File(workspace, "DEMO/process/job1_0.1.item")).contains("additional.USER_VERSION=2.0.0")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.contains("Input MavenVersion is not Valid!"), output); //$NON-NLS-1$
        assertTrue(read(new File(dir, "cve.txt")).contains("CVE-1;postgresql-42.2.5.jar;9;PROCESS;job1;0.1")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(output.contains("Export as CWM needs a valid licence"), output); //$NON-NLS-1$
    }

    @Test
    public void buildRouteWithChildJobsAndRoutelets() throws Exception {
        // Two more jobs are created in a second project, LIB. Appending reference.0.project=LIB to
        // DEMO's project.properties makes DEMO reference LIB, so a DEMO item can point at LIB
        // items by id.
        File child = write("child.txt", "context Default\n"); //$NON-NLS-1$ //$NON-NLS-2$
        run("createProject -pn lib -pd l -pl java -pa me@example.org;logonProject -pn LIB;" //$NON-NLS-1$
                + "createJob child1 -sf " + child + ";createJob child2 -sf " + child); //$NON-NLS-1$ //$NON-NLS-2$
        Files.write(new File(workspace, "DEMO/project.properties").toPath(), "reference.0.project=LIB\n".getBytes(), //$NON-NLS-1$ //$NON-NLS-2$
                java.nio.file.StandardOpenOption.APPEND);
        // child jobs and routelets of the referenced project are built, unselected or missing ones are skipped
        File route = write("route.txt", "context Default\ncomponent cTalendJob cTalendJob_1 SELECTED_JOB_NAME:PROCESS_TYPE_PROCESS=" //$NON-NLS-1$
                + id("LIB/process/child1_0.1.item") + " SELECTED_JOB_NAME:PROCESS_TYPE_VERSION=0.1\ncomponent cTalendJob cTalendJob_2\n" //$NON-NLS-1$ //$NON-NLS-2$
                + "component cRoutelet cRoutelet_1 PROCESS_TYPE:PROCESS_TYPE_PROCESS=" + id("LIB/process/child2_0.1.item") //$NON-NLS-1$ //$NON-NLS-2$
                + " PROCESS_TYPE:PROCESS_TYPE_VERSION=0.1\ncomponent cRoutelet cRoutelet_2 PROCESS_TYPE:PROCESS_TYPE_PROCESS=x\n"); //$NON-NLS-1$
        run("logonProject -pn DEMO;createJob route -sf " + route); //$NON-NLS-1$
        run("buildItemSources " + id("DEMO/process/route_0.1.item") + " -iv 0.1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Building the route leaves an items folder in DEMO's poms for the route and for each of
        // the two referenced children, all at version 0.1.
        for (String label : new String[] { "route", "child1", "child2" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertTrue(new File(workspace, "DEMO/poms/jobs/process/" + label + "_0.1/items").isDirectory(), label); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
