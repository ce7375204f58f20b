package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.WeiboOauthRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Weibo login with the access token the Weibo app authorized.
 */
public class WeiboLoginTask extends AccountLoginTask2 {
    private final Oauth2AccessToken token;

    public WeiboLoginTask(Activity activity, String appId, String channel, LoginOptions options, Oauth2AccessToken token,
                          LoginCallback callback) {
        super(activity, appId, channel, options, true, callback);
        this.token = token;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {
        return new WeiboOauthRequest(appId, context.device.id, token.getUid(), token.getToken());
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        saveLoginResult(context, response, new AccountRecord(response), true);
    }
}
