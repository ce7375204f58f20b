package com.netease.mpay.server.request.login;

import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A Google sign-in with the ID token Google gave; the server reads the Google account from it.
 */
public class GoogleLoginRequest extends LoginRequest {
    String idToken;

    public GoogleLoginRequest(String gameId, String deviceId, String idToken) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/google");
        this.idToken = idToken;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("id_token", idToken));
    }
}
