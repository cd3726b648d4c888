// Stand-in for the host studio's org.talend.utils.json.JSONException (a JSON text or access error).
package org.talend.utils.json;

public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
