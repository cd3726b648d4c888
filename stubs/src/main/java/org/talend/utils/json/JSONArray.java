// Stand-in for the host studio's org.talend.utils.json.JSONArray (a JSON array; the work is done by org.json).
package org.talend.utils.json;

public class JSONArray {

    private final org.json.JSONArray array;

    public JSONArray(String source) throws JSONException {
        try {
            this.array = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    org.json.JSONArray unwrap() {
        return array;
    }

    public int length() {
        return array.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
