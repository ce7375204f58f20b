// Stand-in for the cloud-game bridge's authorization callback.
package com.netease.mpay.bridge;

public interface AuthCallback {
    void onSuccess(String openId, String token, String extra);

    void onFailed(int errorCode, String msg);
}
