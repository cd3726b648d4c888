// Stand-in for the host studio's licence service: no admin server is reachable, so no licence is ever given.
package org.talend.core.service;

import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

public class RemoteService implements IRemoteService {

    @Override
    public JSONObject getLicenseKey(String login, String password, String adminUrl, Object options) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("error", "No licence: the licence server at " + adminUrl + " is not available"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }
}
