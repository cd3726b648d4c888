// Stand-in for the host studio's org.talend.core.context.CommandLineContext (command-line session flags).
package org.talend.core.context;

public class CommandLineContext {

    public void setLogonRefProject(boolean logonRefProject) {
        // nothing here reads the flag
    }
}
