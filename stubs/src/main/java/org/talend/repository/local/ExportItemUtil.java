// Stand-in for the host studio's org.talend.repository.local.ExportItemUtil (exports repository items to a folder or zip).
package org.talend.repository.local;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.process.ProcessUtils;
import org.talend.core.repository.utils.RepositoryFileCodec;
import org.talend.designer.runprocess.ProcessorUtilities;

/**
 * Writes items in the repository's own file format, laid out as in a workspace:
 * <code>PROJECT/talend.project</code> and <code>PROJECT/TYPE_FOLDER/PATH/LABEL_VERSION.item</code>. The destination is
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
            zip(folder, destination);
        } finally {
            delete(folder);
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
            String path = item.getState() == null || item.getState().getPath() == null ? "" : item.getState().getPath(); //$NON-NLS-1$
            File typeFolder = new File(projectFolder,
                    ERepositoryObjectType.getFolderName(ERepositoryObjectType.getItemType(item)));
            RepositoryFileCodec.writeItem(item,
                    new File(new File(typeFolder, path), RepositoryFileCodec.getItemFileName(item.getProperty())));
        }
    }

    /**
     * Writes every file under the folder into a zip, with paths relative to the folder.
     */
    public static void zip(File folder, File zipFile) throws IOException {
        File parent = zipFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : list(folder)) {
                if (Files.isRegularFile(file)) {
                    zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace('\\', '/')));
                    Files.copy(file, zip);
                    zip.closeEntry();
                }
            }
        }
    }

    /**
     * Deletes the folder and everything under it.
     */
    public static void delete(File folder) throws IOException {
        List<Path> paths = list(folder);
        paths.sort(Comparator.reverseOrder());
        for (Path path : paths) {
            Files.deleteIfExists(path);
        }
    }

    private static List<Path> list(File folder) throws IOException {
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.sorted().collect(Collectors.toList());
        }
    }
}
