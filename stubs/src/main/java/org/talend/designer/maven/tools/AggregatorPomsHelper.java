// Stand-in for the host studio's org.talend.designer.maven.tools.AggregatorPomsHelper (writes the Maven POMs of the project's jobs).
package org.talend.designer.maven.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.services.IFilterService;
import org.talend.designer.maven.utils.PomIdsHelper;
import org.talend.designer.runprocess.JobProcessor;
import org.talend.designer.runprocess.ProcessorUtilities;

/**
 * Writes the <code>pom.xml</code> of jobs into their Maven projects in the workspace
 * (<code>PROJECT/poms/jobs/TYPE/LABEL_VERSION</code>).
 */
public class AggregatorPomsHelper {

    /**
     * Writes the POM of the last version of every job of the current project that the item filter accepts.
     *
     * @param withDependencies also those of the jobs they use
     */
    public void syncAllPomsWithoutProgress(IProgressMonitor monitor, String itemFilter, boolean withDependencies)
            throws Exception {
        IFilterService filterService = (IFilterService) GlobalServiceRegister.getDefault()
                .getService(IFilterService.class);
        Set<Item> items = new LinkedHashSet<Item>();
        for (ERepositoryObjectType type : ERepositoryObjectType.getAllTypesOfProcess()) {
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(type)) {
                Item item = object.getProperty().getItem();
                if (filterService == null || filterService.isFilterAccepted(item, itemFilter)) {
                    items.add(item);
                }
            }
        }
        if (withDependencies) {
            for (IRepositoryViewObject object : ProcessUtils.getAllProcessDependencies(new ArrayList<Item>(items))) {
                items.add(object.getProperty().getItem());
            }
        }
        for (Item item : items) {
            if (item instanceof ProcessItem) {
                writeJobPom(item.getProperty());
            }
        }
    }

    /**
     * Writes the POM of an item into its Maven project.
     *
     * @return the POM file
     */
    public static File writeJobPom(Property property) throws IOException {
        File folder = JobProcessor.getJobFolder(property).getLocation().toFile();
        folder.mkdirs();
        File pom = new File(folder, "pom.xml"); //$NON-NLS-1$
        writePom(pom, PomIdsHelper.getJobGroupId(property), property.getLabel(), PomIdsHelper.getJobVersion(property),
                "jar", ProcessorUtilities.getCurrentProject().getTechnicalLabel() + " " + property.getLabel() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + property.getVersion());
        return pom;
    }

    /**
     * Writes a POM of these coordinates, with the name when it is not null.
     */
    public static void writePom(File pom, String groupId, String artifactId, String version, String packaging,
            String name) throws IOException {
        List<String> lines = new ArrayList<String>();
        lines.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        lines.add("<project xmlns=\"http://maven.apache.org/POM/4.0.0\">"); //$NON-NLS-1$
        lines.add("    <modelVersion>4.0.0</modelVersion>"); //$NON-NLS-1$
        lines.add("    <groupId>" + xml(groupId) + "</groupId>"); //$NON-NLS-1$ //$NON-NLS-2$
        lines.add("    <artifactId>" + xml(artifactId) + "</artifactId>"); //$NON-NLS-1$ //$NON-NLS-2$
        lines.add("    <version>" + xml(version) + "</version>"); //$NON-NLS-1$ //$NON-NLS-2$
        lines.add("    <packaging>" + xml(packaging) + "</packaging>"); //$NON-NLS-1$ //$NON-NLS-2$
        if (name != null) {
            lines.add("    <name>" + xml(name) + "</name>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        lines.add("</project>"); //$NON-NLS-1$
        Files.write(pom.toPath(), lines);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }
}
