/*
 * Logs in with a QQ account. The path and extUserId go to the LoginRequest constructor, and
 * addParams appends the device and QQ credentials to a list supplied by the caller.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class QqLoginRequest extends LoginRequest {

    String deviceId;
    String extUserId;
    String extAccessToken;

    public QqLoginRequest(String deviceId, String extUserId, String extAccessToken) {
        super("/api/users/login/qq", extUserId);
        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> p) {
        p.add(new NameValuePair("device_id", deviceId));
        p.add(new NameValuePair("ext_user_id", extUserId));
        p.add(new NameValuePair("ext_access_token", extAccessToken));
    }
}
