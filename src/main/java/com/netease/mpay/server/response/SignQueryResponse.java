package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The sign methods an account has signed an auto-renewal agreement with, by id.
 */
public class SignQueryResponse {
    public ArrayList<String> signedMethods = new ArrayList<String>();

    public SignQueryResponse(JSONObject json) {
        JSONArray ids = json.optJSONArray("signed_methods");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            signedMethods.add(ids.optString(i));
        }
    }

    /** The id when the agreement was signed with that method, else null. */
    public String findMethod(String id) {
        return signedMethods.contains(id) ? id : null;
    }
}
