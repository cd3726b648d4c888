package org.talend.commandline.client.command.extension;

/**
 * Builds the sources of one item.
 */
public class BuildItemSourcesCommand extends AbstractServerCommand {

    public String getItemId() {
        return getStringValue("ITEM_ID"); //$NON-NLS-1$
    }

    public String getItemVersion() {
        return getStringValue("ITEM_VERSION"); //$NON-NLS-1$
    }

    public String getMainJobOnly() {
        return getStringValue("MAIN_JOB_ONLY"); //$NON-NLS-1$
    }
}
