/*
 * Exposes two settings through the inherited value lookups: the ITEM_FILTER text and the
 * WITH_DEPENDENCIES boolean, which is read with false as its second argument.
 */
package org.talend.commandline.client.command.extension;

/**
 * Regenerates the project's POM files.
 */
public class RegenerateAllPomsCommand extends AbstractServerCommand {

    public String getItemFilter() {
        return getStringValue("ITEM_FILTER"); //$NON-NLS-1$
    }

    public boolean withDependencies() {
        return getBooleanValue("WITH_DEPENDENCIES", false); //$NON-NLS-1$
    }
}
