package org.talend.commandline.util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.nexus.ArtifactRepositoryBean.AuthType;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.designer.maven.tools.ArtifactDeployer;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.BuildJobFactory;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * One job of the logged-on project, found by label and version: builds it into an archive, publishes it or runs it.
 */
public class JobHandler {

    private static final String SNAPSHOT = "-SNAPSHOT"; //$NON-NLS-1$

    private final List<Property> properties = new ArrayList<Property>();

    private Item item;

    /**
     * The kind of job handled; subclasses may handle another one.
     */
    protected ERepositoryObjectType getType() {
        return ERepositoryObjectType.PROCESS;
    }

    /**
     * Finds the job of that label and version; a null or empty version means the latest one.
     */
    public void init(String jobName, String jobVersion) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        properties.clear();
        item = null;
        for (IRepositoryViewObject object : factory.getAll(getType())) {
            if (object.getLabel().equals(jobName)) {
                IRepositoryViewObject version = object;
                if (jobVersion != null && jobVersion.length() > 0 && !jobVersion.equals(object.getVersion())) {
                    version = factory.getSpecificVersion(object.getId(), jobVersion, true);
                    if (version == null) {
                        throw new IllegalArgumentException("Job " + jobName + " has no version " + jobVersion); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                item = version.getProperty().getItem();
                properties.add(version.getProperty());
                break;
            }
        }
        if (item == null) {
            throw new IllegalArgumentException("Job " + jobName + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * The properties of the job found by {@link #init(String, String)}.
     */
    public List<Property> getProperties() {
        return Collections.unmodifiableList(properties);
    }

    /**
     * Told the id of an imported job; jobs are looked up by their exact label, so nothing reads the ids.
     */
    public void addNameId(String label, String id) {
    }

    /**
     * Builds the job into a zip archive in the destination folder.
     *
     * @param archiveFileName the archive's name, with or without ".zip"; null for <code>LABEL_VERSION.zip</code>
     * @param log4jLevel the log4j level put into the export choices; null leaves them as they are
     * @param statisticsPort the port the job sends statistics to; -1 for none
     * @param tracePort the port the job sends traces to; -1 for none
     * @return the archive written
     */
    public File export(String destDir, String archiveFileName, String jobContext, String log4jLevel, int statisticsPort,
            int tracePort, boolean exportToOSGI, String jobName, String jobVersion, IProgressMonitor monitor,
            Map<ExportChoice, Object> exportChoiceMap) throws Exception {
        if (destDir == null) {
            throw new IllegalArgumentException("No destination folder given"); //$NON-NLS-1$
        }
        Property property = item.getProperty();
        exportChoiceMap.put(ExportChoice.addStatistics,
                Boolean.TRUE.equals(exportChoiceMap.get(ExportChoice.addStatistics)) || statisticsPort != -1);
        exportChoiceMap.put(ExportChoice.addTracs, Boolean.TRUE.equals(exportChoiceMap.get(ExportChoice.addTracs))
                || tracePort != -1);
        if (log4jLevel != null) {
            exportChoiceMap.put(ExportChoice.needLog4jLevel, true);
            exportChoiceMap.put(ExportChoice.log4jLevel, log4jLevel);
        }
        IBuildJobHandler handler = BuildJobFactory.createBuildJobHandler(item, jobContext, property.getVersion(),
                exportChoiceMap);
        if (handler == null) {
            throw new IllegalStateException("Job " + property.getLabel() + " cannot be built"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String name = archiveFileName;
        if (name == null || name.length() == 0) {
            name = property.getLabel() + "_" + property.getVersion(); //$NON-NLS-1$
        }
        if (!name.toLowerCase().endsWith(".zip")) { //$NON-NLS-1$
            name = name + ".zip"; //$NON-NLS-1$
        }
        File dir = new File(destDir);
        dir.mkdirs();
        return handler.build(new File(dir, name));
    }

    /**
     * Builds the job and publishes the archive to the artifact repository as <code>GROUP:ARTIFACT:VERSION</code>.
     *
     * @param publishVersion the published version; null for the job's version
     * @param jobGroup the group; null for the job's default group
     * @param type the archive's extension; null for "zip"
     */
    public File publish(String jobName, String artifactRepository, String username, String password, AuthType authType,
            String repositoryType, String jobVersion, String publishVersion, String jobGroup, String artifactId,
            boolean snapshot, String type, String jobContext, Map<ExportChoice, Object> exportChoiceMap) throws Exception {
        init(jobName, jobVersion);
        Property property = item.getProperty();
        String version = publishVersion == null ? PomIdsHelper.getJobVersion(property) : publishVersion;
        if (snapshot && !version.endsWith(SNAPSHOT)) {
            version = version + SNAPSHOT;
        }
        File dir = Files.createTempDirectory("publish").toFile(); //$NON-NLS-1$
        try {
            File archive = export(dir.getPath(), null, jobContext, null, -1, -1, false, jobName, jobVersion, null,
                    exportChoiceMap);
            return ArtifactDeployer.deploy(archive, artifactRepository,
                    jobGroup == null ? PomIdsHelper.getJobGroupId(property) : jobGroup, artifactId, version,
                    type == null ? "zip" : type); //$NON-NLS-1$
        } finally {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * Runs the job in a new JVM and waits for its end.
     *
     * @param contextParams <code>key=value</code> entries overriding the context's values
     * @param timeout seconds to wait at most; null for no limit
     */
    public Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> run(String interpreter, String jobContext,
            List<String> contextParams, Integer timeout, boolean applyContextToChildren) throws Exception {
        IProcessor processor = ProcessorUtilities.getProcessor((ProcessItem) item, jobContext);
        long start = System.currentTimeMillis();
        IProcessor.Result result = processor.run(interpreter, contextParams, timeout);
        Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> status = new LinkedHashMap<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus>();
        status.put(new CommandStatus.ProcessInfo(item.getProperty().getLabel()), new CommandStatus.ExecutionCommandStatus(
                result.getStandardOutput(), result.getErrorOutput(), result.getExitValue(), System.currentTimeMillis() - start));
        return status;
    }
}
