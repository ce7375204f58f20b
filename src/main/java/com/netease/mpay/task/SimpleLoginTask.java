/*
 * Logs in with the device id and key plus an optional password that the caller gives through
 * setPassword. Unlike the cached-account login, it has no token path: failures are traced and
 * rethrown unchanged. On success it clears the channel's previous token, saves the new account and
 * sets the password epoch the first time only.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.SimpleLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.PasswordInfo;
import com.netease.mpay.widget.LoginLogTracer;

import java.util.Date;

public class SimpleLoginTask extends AccountLoginTask2 {

    private String password;

    public SimpleLoginTask(Activity activity, String appId, String channel, LoginCallback cb) {
        super(activity, appId, channel, new LoginOptions(), true, cb);
    }

    /**
     * setPassword must be called before the request is built, otherwise the request carries a null
     * password. It returns this so calls can be chained.
     */
    public SimpleLoginTask setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {

        LoginLogTracer.traceLoginSpecTypeStart();

        return new SimpleLoginRequest(appId, context.device.id, context.device.key, password);
    }

    @Override
    public LoginResponse onLoginError(LoginContext context, ApiException e) throws ApiException {
        // The failure is traced and then rethrown unchanged, with no retry and no change to
        // storage.
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        throw e;
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);

        // The token of the account stored under this channel is cleared before the new record is
        // saved.
        AccountRecord account = context.storage.accounts().getAccount(channel);
        if (account != null) {
            context.storage.accounts().setToken(account.uid, null);
        }
        saveLoginResult(context, response, new AccountRecord(response), true);

        // 设置密码源纪元初始值
        PasswordInfo epoch = context.storage.getPasswordTable().getInfo();
        // The epoch is written only while it is not yet positive, so later logins keep the first
        // value. It is stored in whole seconds; for example, 2500 ms becomes 2.
        if (epoch.epochSeconds <= 0) {
            epoch.epochSeconds = (new Date()).getTime() / 1000;
            context.storage.getPasswordTable().saveInfo(epoch);
        }
    }
}
