/*
 * Checks each process item of the handler's type. It loads the item as a process, looks for
 * missing components, generates its code, checks the generated file for compilation errors, and
 * checks its needed libraries for missing modules. Every process item yields exactly one
 * MigrateItemInfo. If loading or code generation fails, a COMPILATION_ERROR problem is recorded
 * and the remaining checks for that item are skipped.
 */
package org.talend.commandline.migrationcheck.command.typeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.talend.core.CorePlugin;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.migration.check.AbsMigrationCheckHandler;
import org.talend.migration.check.MigrateItemInfo;
import org.talend.migration.check.Problem;
import org.talend.migration.check.ProblemCategory;

public class ProcessMigrationCheckHandler extends AbsMigrationCheckHandler {
	
	public List<MigrateItemInfo> checkMigration() throws Exception {
		List<MigrateItemInfo> migratedItemInfo = new ArrayList<>();
		List<IRepositoryViewObject> objectsToCheck = getObjectsToCheck();
		// A null object list yields an empty result rather than null.
		if (objectsToCheck == null) {
			return migratedItemInfo;
		}
		
		for (IRepositoryViewObject repositoryObject : objectsToCheck) {
			Property property = repositoryObject.getProperty();
			
			Item item = property.getItem();
			// Items that are not process items produce no entry at all.
			if (item instanceof ProcessItem) {
				ProcessItem processItem = (ProcessItem) item;
				MigrateItemInfo itemInfo = getItemInfo(property);
				// The entry is added before any check runs, so an item whose load or generation
				// fails is still reported with its problem.
				migratedItemInfo.add(itemInfo);
				
				IDesignerCoreService service = CorePlugin.getDefault().getDesignerCoreService();
				IProcess currentProcess = null;
				try {
					currentProcess = service.getProcessFromProcessItem(processItem);
				} catch (Exception e) {
					Problem problem = new Problem();
					problem.setCategory(ProblemCategory.COMPILATION_ERROR);
					problem.setProblem("Process load failed");
					itemInfo.getProblems().add(problem);
					continue;
				}
				
				// The component check runs before code generation, so missing components are
				// recorded even when generation then fails.
				checkProcessComponentMissing(currentProcess, itemInfo);
				
				// Code is generated against the process's default context only.
				IContext context = currentProcess.getContextManager().getDefaultContext();
				IProcessor processor = null;
				// 生成程序代码
				try {
					
					processor = ProcessorUtilities.generateCode(currentProcess, context, false, false, true, true);

				} catch (Exception e) {
					Problem problem = new Problem();
					problem.setCategory(ProblemCategory.COMPILATION_ERROR);
					problem.setProblem("Code generation failed");
					itemInfo.getProblems().add(problem);
					continue;
				}
				
				IProject codeProject = processor.getCodeProject();
				processor.setProcessorStates(0);
				IPath codePath = processor.getCodePath();
	
				// This file is the source that checkCompilationError inspects for this item.
				IFile file = codeProject.getFile(codePath);
				
				checkCompilationError(file, itemInfo);
				
				Set<String> neededLibraries = currentProcess.getNeededLibraries(2);
				checkModules(neededLibraries, itemInfo);
			}
		}

		return migratedItemInfo;
	}

}
