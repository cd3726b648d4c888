package org.talend.commandline.client.command.extension;

/**
 * Removes referenced projects (A|B) from the current project.
 */
public class DeleteReferenceCommand extends AbstractServerCommand {

    public String getReferenceProjectNames() {
        return getStringValue("REFERENCE_PROJECT_NAMES"); //$NON-NLS-1$
    }
}
