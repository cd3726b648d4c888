// Stand-in for the host studio's job processor (the implementation of org.talend.designer.runprocess.IProcessor).
package org.talend.designer.runprocess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;

/**
 * Generates and runs one job in one context. The job's Maven project is the workspace folder
 * <code>PROJECT/poms/jobs/TYPE/LABEL_VERSION</code>; its generated source holds the arguments the job runs with. A
 * run is a new JVM on {@link host.JobMain}, which prints the job name, version, context and context parameters.
 */
public class JobProcessor implements IProcessor {

    private static final Charset UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$

    private final ProcessItem item;

    private final String contextName;

    private final IProject codeProject;

    /**
     * @param contextName the context group; null for the job's default one
     * @param projectLabel the technical label of the project holding the job
     */
    public JobProcessor(ProcessItem item, String contextName, String projectLabel) {
        this.item = item;
        this.contextName = contextName == null ? item.getProcess().getDefaultContext() : contextName;
        this.codeProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectLabel);
    }

    @Override
    public IProject getCodeProject() {
        return codeProject;
    }

    /**
     * @return the job's Maven project
     */
    public IFolder getJobFolder() {
        return getJobFolder(codeProject, item.getProperty());
    }

    /**
     * @return the Maven project of an item of the current project
     */
    public static IFolder getJobFolder(Property property) {
        return getJobFolder(ResourcesPlugin.getWorkspace().getRoot().getProject(ProcessorUtilities.getCurrentProjectLabel()),
                property);
    }

    /**
     * @return the Maven project of an item of the project: <code>poms/jobs/TYPE/LABEL_VERSION</code>
     */
    public static IFolder getJobFolder(IProject project, Property property) {
        return project.getFolder("poms").getFolder("jobs") //$NON-NLS-1$ //$NON-NLS-2$
                .getFolder(ERepositoryObjectType.getFolderName(ERepositoryObjectType.getItemType(property.getItem())))
                .getFolder(property.getLabel() + "_" + property.getVersion()); //$NON-NLS-1$
    }

    @Override
    public IPath getCodePath() {
        return getJobFolder().getFullPath().removeFirstSegments(1).append(
                new Path("src/main/java/" + getPackagePath() + "/" + identifier(item.getProperty().getLabel()) + ".java")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @return the package of the job's class, as a path: <code>project/label_version</code>
     */
    private String getPackagePath() {
        Property property = item.getProperty();
        return identifier(codeProject.getName().toLowerCase()) + "/" //$NON-NLS-1$
                + identifier(property.getLabel().toLowerCase() + "_" + property.getVersion()); //$NON-NLS-1$
    }

    @Override
    public void setProcessorStates(int states) {
        // one way of running only: nothing reads the states
    }

    /**
     * Writes the job's source: a class holding the arguments the job runs with.
     *
     * @return the file written
     */
    public File generateCode() throws ProcessorException {
        IPath codePath = getCodePath();
        File file = codeProject.getFile(codePath).getLocation().toFile();
        StringBuilder arguments = new StringBuilder();
        for (String argument : getArguments(null)) {
            arguments.append(arguments.length() == 0 ? "" : ", ").append('"') //$NON-NLS-1$ //$NON-NLS-2$
                    .append(argument.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        String pkg = getPackagePath().replace('/', '.');
        String source = "// Job " + item.getProperty().getLabel() + " " + item.getProperty().getVersion() //$NON-NLS-1$ //$NON-NLS-2$
                + ": runs as host.JobMain with these arguments.\npackage " + pkg + ";\n\npublic class " //$NON-NLS-1$ //$NON-NLS-2$
                + codePath.removeFileExtension().lastSegment() + " {\n\n    public static final String[] ARGUMENTS = { " //$NON-NLS-1$
                + arguments + " };\n}\n"; //$NON-NLS-1$
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), source.getBytes(UTF8));
        } catch (IOException e) {
            throw new ProcessorException(e);
        }
        return file;
    }

    /**
     * @return the arguments of {@link host.JobMain}: the job, its version, its context and the context's values,
     * overridden or added to by the <code>key=value</code> entries given
     */
    public List<String> getArguments(List<String> contextParams) throws ProcessorException {
        ContextType context = null;
        for (ContextType candidate : item.getProcess().getContext()) {
            if (candidate.getName().equals(contextName)) {
                context = candidate;
            }
        }
        if (context == null && contextName != null && !item.getProcess().getContext().isEmpty()) {
            throw new ProcessorException("The job " + item.getProperty().getLabel() + " has no context " + contextName); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (context != null) {
            for (ContextParameterType parameter : context.getContextParameter()) {
                values.put(parameter.getName(), parameter.getValue() == null ? "" : parameter.getValue()); //$NON-NLS-1$
            }
        }
        if (contextParams != null) {
            for (String param : contextParams) {
                int index = param.indexOf('=');
                if (index > 0) {
                    values.put(param.substring(0, index), param.substring(index + 1));
                }
            }
        }
        List<String> arguments = new ArrayList<String>();
        arguments.add("--job=" + item.getProperty().getLabel()); //$NON-NLS-1$
        arguments.add("--version=" + item.getProperty().getVersion()); //$NON-NLS-1$
        arguments.add("--context=" + contextName); //$NON-NLS-1$
        for (Map.Entry<String, String> value : values.entrySet()) {
            arguments.add("--context_param"); //$NON-NLS-1$
            arguments.add(value.getKey() + "=" + value.getValue()); //$NON-NLS-1$
        }
        return arguments;
    }

    /**
     * @param interpreter the java executable; null for the one running the host
     * @param contextParams <code>key=value</code> entries that override the context's values
     * @return the command that runs the job in a new JVM
     */
    public List<String> getCommandLine(String interpreter, List<String> contextParams) throws ProcessorException {
        List<String> command = new ArrayList<String>();
        command.add(interpreter == null || interpreter.isEmpty()
                ? new File(System.getProperty("java.home"), "bin/java").getPath() : interpreter); //$NON-NLS-1$ //$NON-NLS-2$
        command.add("-cp"); //$NON-NLS-1$
        try {
            command.add(new File(host.JobMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        } catch (Exception e) {
            throw new ProcessorException(e);
        }
        command.add(host.JobMain.class.getName());
        command.addAll(getArguments(contextParams));
        return command;
    }

    @Override
    public Result run(String interpreter, List<String> contextParams, Integer timeout) throws ProcessorException {
        File out = null;
        File err = null;
        try {
            out = File.createTempFile("job", ".out"); //$NON-NLS-1$ //$NON-NLS-2$
            err = File.createTempFile("job", ".err"); //$NON-NLS-1$ //$NON-NLS-2$
            Process process = new ProcessBuilder(getCommandLine(interpreter, contextParams)).redirectOutput(out)
                    .redirectError(err).start();
            if (timeout != null && timeout > 0) {
                if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                    throw new ProcessorException("The job " + item.getProperty().getLabel() + " did not end within " //$NON-NLS-1$ //$NON-NLS-2$
                            + timeout + " seconds"); //$NON-NLS-1$
                }
            }
            int exitValue = process.waitFor();
            return new Result(exitValue, new String(Files.readAllBytes(out.toPath())),
                    new String(Files.readAllBytes(err.toPath())));
        } catch (IOException e) {
            throw new ProcessorException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ProcessorException(e);
        } finally {
            if (out != null) {
                out.delete();
            }
            if (err != null) {
                err.delete();
            }
        }
    }

    /**
     * @return the text made a Java identifier: other characters become underscores
     */
    static String identifier(String text) {
        String id = text.replaceAll("[^A-Za-z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        return id.isEmpty() || Character.isDigit(id.charAt(0)) ? "_" + id : id; //$NON-NLS-1$
    }
}
