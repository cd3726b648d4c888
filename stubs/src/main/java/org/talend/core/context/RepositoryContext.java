// Stand-in for the host studio's org.talend.core.context.RepositoryContext (the logged-on user, project and connection fields).
package org.talend.core.context;

import java.util.HashMap;
import java.util.Map;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.User;

/**
 * The repository session: the connection's fields ("url" of the admin server for a remote connection), the user, the
 * clear password and the project logged on.
 */
public class RepositoryContext {

    private Map<String, String> fields = new HashMap<String, String>();

    private User user;

    private String clearPassword;

    private Project project;

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields == null ? new HashMap<String, String>() : fields;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getClearPassword() {
        return clearPassword;
    }

    public void setClearPassword(String clearPassword) {
        this.clearPassword = clearPassword;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
