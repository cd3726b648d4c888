// Stand-in for the host studio's org.talend.repository.local.ExportItemUtil (exports repository items to a folder or zip).
package org.talend.repository.local;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.repository.utils.RepositoryFileCodec;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.utils.io.FilesUtils;

/**
 * Writes items in the repository's own file format, laid out as in a workspace:
 * <code>PROJECT/project.properties</code> and <code>PROJECT/TYPE_FOLDER/PATH/LABEL_VERSION.item</code>. The destination is
 * a folder, or a zip file when its name ends with <code>.zip</code>.
 */
public class ExportItemUtil {

    /**
     * @param withDependencies also export the jobs, joblets and routines the items use
     */
    public void exportItems(File destination, Collection<Item> items, boolean withDependencies, IProgressMonitor monitor)
            throws Exception {
        Set<Item> all = new LinkedHashSet<Item>(items);
        if (withDependencies) {
            for (IRepositoryViewObject object : ProcessUtils.getAllProcessDependencies(items)) {
                all.add(object.getProperty().getItem());
            }
        }
        if (!isArchive(destination)) {
            writeItems(destination, all);
            return;
        }
        File folder = Files.createTempDirectory("exportitems").toFile(); //$NON-NLS-1$
        try {
            writeItems(folder, all);
            FilesUtils.zip(folder, destination.getPath());
        } finally {
            org.talend.commons.utils.io.FilesUtils.deleteFolder(folder, true);
        }
    }

    private static boolean isArchive(File destination) {
        return destination.getName().toLowerCase().endsWith(".zip"); //$NON-NLS-1$
    }

    /**
     * Writes the items of the current project, and the project file, under the folder.
     */
    public static void writeItems(File folder, Collection<Item> items) throws PersistenceException {
        Project project = ProcessorUtilities.getCurrentProject();
        File projectFolder = new File(folder, project.getTechnicalLabel());
        RepositoryFileCodec.writeProject(project.getEmfProject(),
                new File(projectFolder, RepositoryFileCodec.PROJECT_FILE));
        for (Item item : items) {
            RepositoryFileCodec.writeItem(item, RepositoryFileCodec.getItemFile(projectFolder, item));
        }
    }
}
