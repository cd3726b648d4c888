package org.talend.commandline.client.command.extension;

/**
 * Adds referenced projects (PROJ/branch|PROJ2/branch) to the current project.
 */
public class AddReferenceCommand extends AbstractServerCommand {

    public String getReferences() {
        return getStringValue("REFERENCES"); //$NON-NLS-1$
    }
}
