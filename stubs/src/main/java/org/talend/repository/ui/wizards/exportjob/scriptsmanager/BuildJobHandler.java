// Stand-in for the host studio's job builder (the implementation of org.talend.core.runtime.process.IBuildJobHandler for jobs).
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.designer.maven.tools.AggregatorPomsHelper;
import org.talend.designer.runprocess.JobProcessor;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.repository.local.ExportItemUtil;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;
import org.talend.utils.io.FilesUtils;

/**
 * Builds a job. Its Maven project gets the generated source and the POM; its archive is a zip of the job's item
 * files (<code>items/</code>, with <code>needJobItem</code>), its generated source (<code>src/</code>, with
 * <code>needSourceCode</code>) and its start line (<code>LABEL/LABEL_run.sh</code>, with <code>needLauncher</code>).
 */
public class BuildJobHandler implements IBuildJobHandler {

    private final ProcessItem item;

    private final String contextName;

    private final Map<ExportChoice, Object> choices;

    public BuildJobHandler(ProcessItem item, String contextName, Map<ExportChoice, Object> choices) {
        this.item = item;
        this.contextName = contextName;
        this.choices = choices == null ? JobScriptsManagerFactory.getDefaultExportChoiceMap() : choices;
    }

    @Override
    public void prepare(IProgressMonitor monitor, Map<String, Object> parameters) throws Exception {
        JobProcessor processor = (JobProcessor) ProcessorUtilities.getProcessor(item, contextName);
        processor.generateCode();
        AggregatorPomsHelper.writeJobPom(item.getProperty());
        if (parameters != null && Boolean.TRUE.equals(parameters.get("option_export_items"))) { //$NON-NLS-1$
            new ExportItemUtil().exportItems(new File(processor.getJobFolder().getLocation().toFile(), "items"), //$NON-NLS-1$
                    Collections.<Item> singletonList(item),
                    Boolean.TRUE.equals(parameters.get("option_export_items_dependencies")), monitor); //$NON-NLS-1$
        }
    }

    /**
     * This stub reads only three choices (needJobItem, needSourceCode and needLauncher), copies
     * the generated source as is and zips the folder; the studio's builder also acts on choices
     * such as includeLibs and binaries, and compiles and packages the job with a Maven build.
     */
    @Override
    public File build(File archive) throws Exception {
        JobProcessor processor = (JobProcessor) ProcessorUtilities.getProcessor(item, contextName);
        String label = item.getProperty().getLabel();
        File folder = Files.createTempDirectory("buildjob").toFile(); //$NON-NLS-1$
        try {
            if (isChosen(ExportChoice.needJobItem)) {
                ExportItemUtil.writeItems(new File(folder, "items"), Collections.<Item> singletonList(item)); //$NON-NLS-1$
            }
            if (isChosen(ExportChoice.needSourceCode)) {
                File source = processor.generateCode();
                File target = new File(folder, "src/" + source.getName()); //$NON-NLS-1$
                target.getParentFile().mkdirs();
                Files.copy(source.toPath(), target.toPath());
            }
            // The stub writes only a shell start script. The studio's export also gives a Windows
            // batch launcher beside it.
            if (isChosen(ExportChoice.needLauncher)) {
                File launcher = new File(folder, label + "/" + label + "_run.sh"); //$NON-NLS-1$ //$NON-NLS-2$
                launcher.getParentFile().mkdirs();
                Files.write(launcher.toPath(), ("#!/bin/sh\n" + toShell(processor.getCommandLine(null, null)) + "\n") //$NON-NLS-1$ //$NON-NLS-2$
                        .getBytes("UTF-8")); //$NON-NLS-1$
            }
            FilesUtils.zip(folder, archive.getPath());
        } finally {
            org.talend.commons.utils.io.FilesUtils.deleteFolder(folder, true);
        }
        return archive;
    }

    private boolean isChosen(ExportChoice choice) {
        return Boolean.TRUE.equals(choices.get(choice));
    }

    private static String toShell(List<String> command) {
        StringBuilder line = new StringBuilder();
        for (String word : command) {
            line.append(line.length() == 0 ? "" : " "); //$NON-NLS-1$ //$NON-NLS-2$
            line.append(word.matches("[A-Za-z0-9_./=:,+-]+") ? word : "'" + word.replace("'", "'\\''") + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
        return line.toString();
    }
}
