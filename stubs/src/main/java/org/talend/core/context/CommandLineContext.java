// Stand-in for the host studio's org.talend.core.context.CommandLineContext (command-line session flags).
package org.talend.core.context;

public class CommandLineContext {

    private boolean logonRefProject;

    public void setLogonRefProject(boolean logonRefProject) {
        this.logonRefProject = logonRefProject;
    }
}
