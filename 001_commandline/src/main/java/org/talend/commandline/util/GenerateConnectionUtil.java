/*
 * Turns a JSON array of connection settings into ConnectionBean objects. Each entry's name, user
 * and, for remote entries, url are validated before conversion. The local flag sets the repository
 * id to local or remote, and entries without the flag are treated as local. Every returned bean is
 * marked complete.
 */
package org.talend.commandline.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.talend.core.model.general.ConnectionBean;
import org.talend.utils.json.JSONArray;
import org.talend.utils.json.JSONObject;

/**
 * This class used to handle the connection : Load from json string and convert to list of ConnectionBean.
 *
 */
public final class GenerateConnectionUtil {

    private static final String NAME = "name";
    
    private static final String USER = "user";

    /**
     * Reads the connections from a JSON array string.
     * 
     * @param jsonString
     * @return the connections, each marked complete
     * @throws Exception if the string is empty, has no connection or a connection misses a required field
     */
    public static List<ConnectionBean> readConnectionsFromJSON(String jsonString) throws Exception {
        // read jsons and convert them into ConnectionBean;
        List<ConnectionBean> toReturn = new ArrayList<ConnectionBean>();

        // A null or empty string, or an array with no elements, is rejected with the same message.
        // Malformed JSON fails when the JSONArray is built.
        if (!StringUtils.isEmpty(jsonString)) {
            JSONArray jsons = new JSONArray(jsonString);
            if (jsons.length() < 1) {
                throw new Exception("Must be a valid connection setting file\u3002");
            }
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json = jsons.getJSONObject(i);
                // Validation runs before conversion, so the first bad entry aborts the whole read
                // and no partial list is returned.
                validateFields(json);
                ConnectionBean conBean = ConnectionBean.writeFromJSON(json);
                boolean hasLocal = json.has("local");
                if (hasLocal) {
                  boolean local = json.getBoolean("local");
                  if (local) {
                    conBean.setRepositoryId("local");
                  } else {
                    conBean.setRepositoryId("remote");
                    // Remote entries copy the url into the dynamic fields under "url", the same
                    // key ConnectionbeanHelper uses for remote beans.
                    if(json.has("url")) {
                        conBean.getDynamicFields().put("url", 
                                json.getString("url"));
                    }
                  }
                } else {
                  conBean.setRepositoryId("local");
                }
                
                conBean.setComplete(true);
                toReturn.add(conBean);
            }
            return toReturn;
        }

        throw new Exception("Must be a valid connection setting file\u3002");
    }
    
    /**
     * Checks the name first, then the user, then the url only when local is present and false, so
     * only the first missing field is reported: {"name":"a","local":false} fails on user. Absent
     * fields and empty strings both count as missing. The message comes from Messages, and an
     * empty message throws nothing.
     */
    public static void validateFields(JSONObject json) throws Exception {
        String errorMsg = null;
        String name = "";
        if(json.has(NAME)) {
            name = json.getString(NAME);
        }
        String user = "";
        if(json.has(USER)) {
            user = json.getString(USER);
        }
        String url = "";
        if(json.has("url")) {
            url = json.getString("url");
        }
        
        boolean remote = false;
        if(json.has("local")) {
            remote = !json.getBoolean("local");
        }
        if (name.length() == 0) {
            errorMsg = Messages.getString("connections.form.emptyField.connname");
        } else if (user.length() == 0) {
            errorMsg = Messages.getString("connections.form.emptyField.username");
        } else if (remote) {
            if (url.length() == 0) {
                errorMsg = Messages.getString("connections.form.dynamicFieldEmpty.url");
            }
        }
        
        if(errorMsg != null && !errorMsg.equals("")) {
            throw new Exception(errorMsg);
        }
    }

   
   
}
