// Stand-in for the Facebook SDK: a Graph API answer (raw body, and the body parsed as JSON or null).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;
    private final JSONObject jsonObject;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
        JSONObject json = null;
        if (rawResponse != null) {
            try {
                json = new JSONObject(rawResponse);
            } catch (JSONException e) {
                json = null;
            }
        }
        this.jsonObject = json;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
