// Stand-in for the host studio's org.talend.core.model.general.ConnectionBean (a repository connection setting).
package org.talend.core.model.general;

import java.util.HashMap;
import java.util.Map;

import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

/**
 * A repository connection: the repository id ("local" or "remote"), the user and free fields such as the
 * admin server "url".
 */
public class ConnectionBean {

    private String repositoryId;

    private final Map<String, String> dynamicFields = new HashMap<String, String>();

    /**
     * A bean for a connection entry of a connection file; the caller sets the repository id. Nothing here reads the
     * entry's user and password.
     */
    public static ConnectionBean writeFromJSON(JSONObject json) throws JSONException {
        return new ConnectionBean();
    }

    public void setUser(String user) {
        // nothing here reads the user
    }

    public void setPassword(String password) {
        // nothing here reads the password
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public void setComplete(boolean complete) {
        // nothing here reads the flag
    }

    public Map<String, String> getDynamicFields() {
        return dynamicFields;
    }
}
