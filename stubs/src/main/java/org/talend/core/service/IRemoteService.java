// Stand-in for the host studio's org.talend.core.service.IRemoteService (the admin server's licence service).
package org.talend.core.service;

import org.talend.core.IService;
import org.talend.utils.json.JSONObject;

public interface IRemoteService extends IService {

    /**
     * @return the licence answer of the admin server; an "error" entry when no licence is given
     */
    JSONObject getLicenseKey(String login, String password, String adminUrl, Object options);
}
