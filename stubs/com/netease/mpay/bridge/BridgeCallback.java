// Stand-in for the cloud-game bridge's result callback.
package com.netease.mpay.bridge;

import org.json.JSONObject;

public interface BridgeCallback {
    void onSuccess(JSONObject data);

    void onFailed(int errorCode, String message, JSONObject data);
}
