package com.netease.mpay.server.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.ServerAddress;
import com.netease.mpay.widget.net.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the account server: method 0 is GET and 1 is POST (a UTF-8 form), the path is taken
 * under ServerAddress.getApiPrefix(). Subclasses give the params and parse the JSON reply; the get
 * helpers throw JSONException for a missing field, the opt helpers return the default (also for a
 * null object).
 */
public class BaseRequest {

    protected int method;
    protected String path;

    public BaseRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl(Activity activity, String deviceId) {
        return ServerAddress.getApiPrefix() + path;
    }

    public HashMap getHeaders(Activity activity) {
        return null;
    }

    public ArrayList getParams(Context context) {
        return new ArrayList();
    }

    public ArrayList getExtraParams(Context context, String promoChannelId, String promoPlatformId, String promoRole) {
        return null;
    }

    /**
     * The form sent: getParams, then the extra params whose names getParams does not hold.
     */
    public ArrayList getBody(Context context, String promoChannelId, String promoPlatformId, String promoRole) {
        return UrlUtils.mergeParams(getParams(context), getExtraParams(context, promoChannelId, promoPlatformId, promoRole));
    }

    /**
     * A body sent as JSON instead of the form; null for a form request.
     */
    public JSONObject getJsonBody(Context context) {
        return null;
    }

    /**
     * The result handed back by ApiClient.execute; the reply itself when a request reads nothing.
     */
    public Object parseResponse(Context context, JSONObject response) throws JSONException {
        return response;
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String fallback) {
        return json == null ? fallback : json.optString(key, fallback);
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    public static int optInt(JSONObject json, String key, int fallback) {
        return json == null ? fallback : json.optInt(key, fallback);
    }

    public static long getLong(JSONObject json, String key) throws JSONException {
        return json.getLong(key);
    }

    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        return json.getBoolean(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
