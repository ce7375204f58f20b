package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.AuthCodeLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * MoWang login: exchanges the code the MoWang app authorized for an account.
 */
public class AuthCodeExchangeTask extends AccountLoginTask2 {
    private final String code;

    public AuthCodeExchangeTask(Activity activity, String appId, String channel, LoginOptions options, String code,
                                LoginCallback callback) {
        super(activity, appId, channel, options, true, callback);
        this.code = code;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {
        return new AuthCodeLoginRequest(appId, context.device.id, channel, code);
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        saveLoginResult(context, response, new AccountRecord(response), true);
    }
}
