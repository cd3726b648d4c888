// Stand-in for the host studio's org.talend.repository.ui.wizards.exportjob.scriptsmanager.BuildJobFactory (gives the builder of an item).
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.util.Map;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.runtime.process.IBuildJobHandler;
import org.talend.repository.ui.wizards.exportjob.scriptsmanager.JobScriptsManager.ExportChoice;

/**
 * Gives the builder of an item: jobs are built by a {@link BuildJobHandler}; other items have no build.
 */
public class BuildJobFactory {

    /**
     * @return the builder, or null when the item has no build
     */
    public static IBuildJobHandler createBuildJobHandler(Item item, String contextName, String version,
            Map<ExportChoice, Object> exportChoiceMap) {
        if (!(item instanceof ProcessItem)) {
            return null;
        }
        return new BuildJobHandler((ProcessItem) item, contextName, exportChoiceMap);
    }
}
