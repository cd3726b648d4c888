package org.talend.commandline.client.command.extension;

/**
 * Sets the Maven version of the items the filter text accepts.
 */
public class ChangeMavenVersionCommand extends AbstractServerCommand {

    public String getNewMavenVersion() {
        return getStringValue("MAVEN_VERSION"); //$NON-NLS-1$
    }

    public boolean isSnapshot() {
        return getBooleanValue("SNAPSHOT", false); //$NON-NLS-1$
    }

    public boolean isSubjobs() {
        return getBooleanValue("SUBJOBS", false); //$NON-NLS-1$
    }

    public String getItemFilter() {
        return getStringValue("ITEM_FILTER"); //$NON-NLS-1$
    }
}
