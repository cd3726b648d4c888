/*
 * Reads the settings for a local project to create. Each value is a string looked up under a fixed
 * key through getStringValue of AbstractServerCommand.
 */
package org.talend.commandline.client.command;

import org.talend.commandline.client.command.extension.AbstractServerCommand;

/**
 * Creates a local project.
 */
public class CreateProjectCommand extends AbstractServerCommand {

    /**
     * Each getter reads one literal key, and that key must match the one the value was stored
     * under exactly, so renaming a key here breaks the lookup.
     */
    public String getProjectName() {
        return getStringValue("PROJECT_NAME"); //$NON-NLS-1$
    }

    public String getProjectDescription() {
        return getStringValue("PROJECT_DESCRIPTION"); //$NON-NLS-1$
    }

    public String getProjectLanguage() {
        return getStringValue("PROJECT_LANGUAGE"); //$NON-NLS-1$
    }

    public String getProjectAuthor() {
        return getStringValue("PROJECT_AUTHOR"); //$NON-NLS-1$
    }

    public String getProjectAuthorPass() {
        return getStringValue("PROJECT_AUTHOR_PASS"); //$NON-NLS-1$
    }
}
