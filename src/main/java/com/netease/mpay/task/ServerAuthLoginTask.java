package com.netease.mpay.task;

import android.app.Activity;

/**
 * WeChat login: the authorization code the WeChat app (or its QR page) returned, for the WeChat
 * app id the game registered.
 */
public class ServerAuthLoginTask extends TokenLoginTask {

    public ServerAuthLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String code,
                               String appId, LoginCallback callback) {
        super(activity, gameId, channel, options, appId, callback);
        setAuthCode(code);
    }
}
