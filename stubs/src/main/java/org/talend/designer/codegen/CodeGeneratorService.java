// Stand-in for the host studio's implementation of org.talend.designer.codegen.ICodeGeneratorService.
package org.talend.designer.codegen;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.codegen.model.CodeGeneratorEmittersPoolFactory;
import org.talend.designer.runprocess.RunProcessService;

/**
 * The code generator: readiness, and the routines written out as Java sources.
 */
public class CodeGeneratorService implements ICodeGeneratorService {

    @Override
    public Job initializeTemplates() {
        Job job = new Job("Initialize the code generator") { //$NON-NLS-1$

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                CodeGeneratorEmittersPoolFactory.initialize();
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        return job;
    }

    /**
     * The routine items keep no code body: each routine becomes an empty class of its label, in its package, in the
     * routines code project.
     */
    @Override
    public ITalendSynchronizer createJavaRoutineSynchronizer() {
        return new ITalendSynchronizer() {

            @Override
            public void syncAllRoutines() throws Exception {
                File src = new RunProcessService().getTalendCodeJavaProject(ERepositoryObjectType.ROUTINES)
                        .getSrcFolder().getLocation().toFile();
                for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance()
                        .getAll(ERepositoryObjectType.ROUTINES)) {
                    Item item = object.getProperty().getItem();
                    if (!(item instanceof RoutineItem)) {
                        continue;
                    }
                    String pkg = ((RoutineItem) item).getPackageType();
                    String label = item.getProperty().getLabel();
                    File file = new File(new File(src, pkg == null ? "" : pkg), label + ".java"); //$NON-NLS-1$ //$NON-NLS-2$
                    file.getParentFile().mkdirs();
                    String source = (pkg == null || pkg.isEmpty() ? "" : "package " + pkg.replace('/', '.') + ";\n\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            + "public class " + label + " {\n}\n"; //$NON-NLS-1$ //$NON-NLS-2$
                    Files.write(file.toPath(), source.getBytes("UTF-8")); //$NON-NLS-1$
                }
            }
        };
    }
}
