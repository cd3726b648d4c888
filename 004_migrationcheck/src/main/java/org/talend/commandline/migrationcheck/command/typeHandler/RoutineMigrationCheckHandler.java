/*
 * Checks user routines. It first synchronizes all routines, updates libraries and builds the
 * routine Java project. Then, for each routine that is not built in, it checks the routine's
 * source file for compilation errors and its imported modules for missing ones. getObjectsToCheck
 * is overridden to fetch every repository object of the handler's type from the proxy repository
 * factory.
 */
package org.talend.commandline.migrationcheck.command.typeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.designer.codegen.ICodeGeneratorService;
import org.talend.designer.codegen.ITalendSynchronizer;
import org.talend.designer.core.model.utils.emf.component.IMPORTType;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.migration.check.AbsMigrationCheckHandler;
import org.talend.migration.check.MigrateItemInfo;
import org.talend.repository.model.IProxyRepositoryFactory;

public class RoutineMigrationCheckHandler extends AbsMigrationCheckHandler {

	public List<MigrateItemInfo> checkMigration() throws Exception {
		List<MigrateItemInfo> migratedItemInfo = new ArrayList<>();
		List<IRepositoryViewObject> objectsToCheck = getObjectsToCheck();
		// Null comes from getObjectsToCheck when the handler has no object type, and it yields an
		// empty result.
		if (objectsToCheck == null) {
			return migratedItemInfo;
		}
				
		ICodeGeneratorService service = (ICodeGeneratorService) GlobalServiceRegister.getDefault().getService(ICodeGeneratorService.class);
        ITalendSynchronizer createJavaRoutineSynchronizer = service.createJavaRoutineSynchronizer();
        // Synchronization and the build run once for all routines, before any routine file is
        // located below.
        createJavaRoutineSynchronizer.syncAllRoutines();

        IRunProcessService rpService = CorePlugin.getDefault().getRunProcessService();
        Set<String> needLibNames = new HashSet<String>();
        rpService.updateLibraries(needLibNames, null);

        ITalendProcessJavaProject routineProject = CorePlugin.getDefault().getRunProcessService().getTalendCodeJavaProject(ERepositoryObjectType.ROUTINES);
        // The build is skipped when no routine Java project is available.
        if (routineProject != null) {
            routineProject.buildModules(new NullProgressMonitor(), null, null);
        }
		
		IRunProcessService processService = (IRunProcessService) GlobalServiceRegister.getDefault().getService(IRunProcessService.class);

		ITalendProcessJavaProject talendProcessJavaProject = processService.getTalendCodeJavaProject(ERepositoryObjectType.ROUTINES);
		if (talendProcessJavaProject == null) {
			// The sync above has already run even though nothing is reported.
			return Collections.emptyList();
		}
		for (IRepositoryViewObject repositoryObject : objectsToCheck) {
			Property property = repositoryObject.getProperty();

			Item item = property.getItem();
			// Only routine items are considered, and built-in routines are skipped below, so only
			// user routines appear in the results.
			if (!(item instanceof RoutineItem)) {
				continue;
			}
			RoutineItem routineItem = (RoutineItem) item;

			if (routineItem.isBuiltIn()) {
				continue;
			}
			
			// Entries are created only for routines that reach this point, so skipped items leave
			// no trace in the report.
			MigrateItemInfo itemInfo = getItemInfo(property);
			migratedItemInfo.add(itemInfo);

			// The source path is src/<package type>/<label>.java. For example, a routine labelled
			// MyUtils under package type routines resolves to src/routines/MyUtils.java.
			IFile routineFile = talendProcessJavaProject.getSrcFolder().getFolder(routineItem.getPackageType())
					.getFile(routineItem.getProperty().getLabel() + ".java");
			
			checkCompilationError(routineFile, itemInfo);

			Set<String> neededLibs = new HashSet<String>();
	        // Only IMPORTType entries contribute module names. Collecting them in a set collapses
	        // a module that is imported more than once.
	        for (Object imp : routineItem.getImports()) {
	        	if (imp instanceof IMPORTType) {
	        		IMPORTType importType = (IMPORTType) imp;
	        		neededLibs.add(importType.getMODULE());
	        	}
	        }
	        
	        checkModules(neededLibs, itemInfo);
		}
		return migratedItemInfo;
	}
	
	@Override
	protected List<IRepositoryViewObject> getObjectsToCheck() throws PersistenceException {
		// Without an object type there is nothing to query, so null is returned and checkMigration
		// reports nothing.
		if (getObjectType() != null) {
			IProxyRepositoryFactory factory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
			return factory.getAll(getObjectType());
		}
		return null;
	}
}
