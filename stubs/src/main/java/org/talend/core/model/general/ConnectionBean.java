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

    private String user;

    private String password;

    private String repositoryId;

    private boolean complete;

    private final Map<String, String> dynamicFields = new HashMap<String, String>();

    /**
     * A bean from a connection entry of a connection file: keys "user" and "password"; the caller sets the
     * repository id.
     */
    public static ConnectionBean writeFromJSON(JSONObject json) throws JSONException {
        ConnectionBean bean = new ConnectionBean();
        bean.user = optString(json, "user"); //$NON-NLS-1$
        bean.password = optString(json, "password"); //$NON-NLS-1$
        return bean;
    }

    private static String optString(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : null;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public Map<String, String> getDynamicFields() {
        return dynamicFields;
    }
}
