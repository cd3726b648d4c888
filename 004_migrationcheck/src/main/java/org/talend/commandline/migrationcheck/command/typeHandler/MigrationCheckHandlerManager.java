/*
 * Builds the migration check handlers contributed to the migration_check extension point, with at
 * most one handler per repository type, and caches the list for later calls. The first call reads
 * the Eclipse extension registry, and later calls return the same list.
 */
package org.talend.commandline.migrationcheck.command.typeHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.migration.check.IMigrationCheckHandler;

public class MigrationCheckHandlerManager {

	/**
	 * Null means the registry has not been read yet.
	 */
	static List<IMigrationCheckHandler> handlers = null;
	
	/**
	 * Synchronized so that concurrent first calls build only one list.
	 */
	public static synchronized List<IMigrationCheckHandler> getHandlers() {
		if (handlers == null) {
			handlers = new ArrayList<>();
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			final IExtensionPoint extensionPoint = extensionRegistry
					.getExtensionPoint("org.talend.core.runtime.migration_check"); //$NON-NLS-1$
			// The empty list is already assigned to the field, so a missing extension point is
			// cached and never re-read.
			if (extensionPoint == null) {
				return handlers;
			}

			List<String> checkedType = new ArrayList<>();
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					try {
						String typeStr = configurationElement.getAttribute("type"); //$NON-NLS-1$
						// A contribution is skipped when its type is missing or empty, unknown to
						// ERepositoryObjectType, or already taken. When two contributions share a
						// type, the first one met in registry order wins.
						if ((typeStr == null) || ("".equals(typeStr)) || //$NON-NLS-1$
								(checkedType.contains(typeStr)) || (ERepositoryObjectType.getType(typeStr) == null)) {
							continue;
						}
						Object object = configurationElement.createExecutableExtension("handler"); //$NON-NLS-1$
						// An object that does not implement the handler interface is dropped, and
						// its type is not marked as taken, so a later contribution for the same
						// type can still register.
						if (object instanceof IMigrationCheckHandler) {
		
							String name = configurationElement.getAttribute("name"); //$NON-NLS-1$
		
							// A missing or empty name falls back to the type string.
							if ((name == null) || ("".equals(name))) { //$NON-NLS-1$
								name = typeStr;
							}
							IMigrationCheckHandler handler = (IMigrationCheckHandler) object;
							handler.setType(typeStr);
							handler.setName(name);
							
							handlers.add(handler);
							checkedType.add(typeStr);
						}
					} catch (CoreException e) {
						// The failure is reported and the loop continues with the next
						// contribution.
						ExceptionHandler.process(e);
					}
				}
			}
		}
		return handlers;
	}
	
}
