// Stand-in for the host studio's org.talend.migration.check.AbsMigrationCheckHandler (base of the migration checks).
package org.talend.migration.check;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.CoreRuntimePlugin;

import com.sun.source.util.JavacTask;

/**
 * Checks the items of one repository type. The helpers add problems to an item's result: syntax errors of the
 * generated source, modules that are not installed.
 */
public abstract class AbsMigrationCheckHandler implements IMigrationCheckHandler {

    private String type;

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setName(String name) {
        // nothing here reads the name
    }

    /**
     * @return the repository type of the items checked, null when unknown
     */
    public ERepositoryObjectType getObjectType() {
        return type == null ? null : ERepositoryObjectType.getType(type);
    }

    /**
     * @return every item of the type, null when the type is unknown
     */
    protected List<IRepositoryViewObject> getObjectsToCheck() throws PersistenceException {
        if (getObjectType() == null) {
            return null;
        }
        return CoreRuntimePlugin.getInstance().getProxyRepositoryFactory().getAll(getObjectType());
    }

    /**
     * @return the result row of the item, with no problem yet
     */
    protected MigrateItemInfo getItemInfo(Property property) {
        MigrateItemInfo info = new MigrateItemInfo();
        Item item = property.getItem();
        ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
        info.setItem_id(property.getId());
        info.setName(property.getLabel());
        info.setType(itemType == null ? type : itemType.getType());
        info.setVersion(property.getVersion());
        info.setPath(item == null || item.getState() == null ? "" : item.getState().getPath()); //$NON-NLS-1$
        return info;
    }

    /**
     * Would add a COMPONENT_MISSING problem per job component the host does not provide. This host has no component
     * catalog (its job runner takes any component), so no component is reported missing.
     */
    protected void checkProcessComponentMissing(IProcess process, MigrateItemInfo info) {
        // no component catalog to look the job's components up in
    }

    /**
     * Adds a COMPILATION_ERROR problem when the source file is missing, and one per syntax error in it.
     */
    protected void checkCompilationError(IFile file, MigrateItemInfo info) {
        File source = file == null ? null : file.getLocation().toFile();
        if (source == null || !source.isFile()) {
            addProblem(info, ProblemCategory.COMPILATION_ERROR, "Source file not found: " + source); //$NON-NLS-1$
            return;
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            return;
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, Locale.ENGLISH, null)) {
            Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjects(source);
            ((JavacTask) compiler.getTask(null, fileManager, diagnostics, Collections.singletonList("-proc:none"), null, //$NON-NLS-1$
                    units)).parse();
        } catch (IOException e) {
            addProblem(info, ProblemCategory.COMPILATION_ERROR, e.getMessage());
            return;
        }
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                addProblem(info, ProblemCategory.COMPILATION_ERROR,
                        "line " + diagnostic.getLineNumber() + ": " + diagnostic.getMessage(Locale.ENGLISH)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Adds a JAR_MISSING problem per module found neither on the class path nor in the workspace folder "lib".
     */
    protected void checkModules(Set<String> moduleNames, MigrateItemInfo info) {
        if (moduleNames == null) {
            return;
        }
        File libFolder = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("lib").toFile(); //$NON-NLS-1$
        for (String module : moduleNames) {
            if (module != null && !new File(libFolder, module).isFile() && !isOnClassPath(module)) {
                addProblem(info, ProblemCategory.JAR_MISSING, module);
            }
        }
    }

    private static boolean isOnClassPath(String jarName) {
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) { //$NON-NLS-1$ //$NON-NLS-2$
            if (new File(entry).getName().equals(jarName)) {
                return true;
            }
        }
        return false;
    }

    private static void addProblem(MigrateItemInfo info, ProblemCategory category, String text) {
        Problem problem = new Problem();
        problem.setCategory(category);
        problem.setProblem(text);
        info.getProblems().add(problem);
    }
}
