package com.netease.mpay.task;

import android.app.Activity;

import com.facebook.AccessToken;
import com.netease.mpay.server.request.login.FacebookLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * Facebook login with the user's Facebook id and the access token the Facebook SDK gave, for the
 * game's Facebook app id.
 */
public class FacebookUserInfoTask extends AccountLoginTask2 {
    private final String facebookAppId;
    private final String facebookUserId;
    private final AccessToken token;

    public FacebookUserInfoTask(Activity activity, String facebookAppId, String gameId, String channel,
                                String facebookUserId, AccessToken token, LoginCallback callback) {
        super(activity, gameId, channel, null, true, callback);
        this.facebookAppId = facebookAppId;
        this.facebookUserId = facebookUserId;
        this.token = token;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {
        return new FacebookLoginRequest(context.device.id, facebookAppId, facebookUserId, token.getToken());
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        saveLoginResult(context, response, new AccountRecord(response), true);
    }
}
