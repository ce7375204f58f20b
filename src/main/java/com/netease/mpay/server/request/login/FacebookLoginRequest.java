package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A Facebook login: the game's Facebook app, the Facebook user and the access token it got.
 */
public class FacebookLoginRequest extends LoginRequest {
    String deviceId;
    String facebookAppId;
    String facebookUserId;
    String accessToken;

    public FacebookLoginRequest(String deviceId, String facebookAppId, String facebookUserId, String accessToken) {
        super("/api/users/login/facebook", facebookUserId);
        this.deviceId = deviceId;
        this.facebookAppId = facebookAppId;
        this.facebookUserId = facebookUserId;
        this.accessToken = accessToken;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("app_id", facebookAppId));
        params.add(new NameValuePair("ext_user_id", facebookUserId));
        params.add(new NameValuePair("ext_access_token", accessToken));
    }
}
