package com.netease.mpay.server.response.queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the login queue: status "success" (with the data the login goes on with), "enter"
 * or "queuing" (place and wait in seconds; "enter" also gives the key and base URL of the next
 * polls), anything else a failure with its message.
 */
public class QueueResponse {
    public String status;
    public String successData;
    public long waitNumber;
    public long waitTime;
    public String errorMessage;
    public String key;
    public String baseUrl;

    public QueueResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        status = json.getString("status");
        successData = json.isNull("data") ? null : json.optString("data");
        waitNumber = json.optLong("wait_number");
        waitTime = json.optLong("wait_time");
        errorMessage = json.isNull("message") ? null : json.optString("message");
        key = json.isNull("key") ? null : json.optString("key");
        baseUrl = json.isNull("base_url") ? null : json.optString("base_url");
    }
}
