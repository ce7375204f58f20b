/*
 * Logs in with whatever credentials are stored on the device. If the channel's stored account has
 * a uid and token and a password is saved, it verifies that token; otherwise it sends a simple
 * device login with the saved password. buildLoginRequest records that choice in hasAccount and
 * password. onLoginError and onLoginResponse read both fields to report to the matching tracer and
 * to choose their recovery. A successful login clears the channel's old token, saves the new
 * account and sets the password epoch the first time only.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.SimpleLoginRequest;
import com.netease.mpay.server.request.login.TokenVerifyRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.PasswordInfo;
import com.netease.mpay.widget.LoginLogTracer;

import java.util.Date;

public class CachedAccountLoginTask extends AccountLoginTask2 {

    private String password;
    private boolean hasAccount;

    public CachedAccountLoginTask(Activity activity, String appId, String channel, LoginCallback cb) {
        super(activity, appId, channel, new LoginOptions(), true, cb);
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {

        // 获取登录凭证：密码
        password = context.storage.getPasswordTable().getPassword();
        // 获取登录凭证：token
        AccountRecord account = context.storage.accounts().getAccount(channel);
        // All four values must be non-empty for the token path. For example, an account with a uid
        // and token but no saved password still falls back to a simple login sent with that empty
        // password.
        hasAccount = account != null && !TextUtils.isEmpty(account.uid) && !TextUtils.isEmpty(account.token) && !TextUtils.isEmpty(password);

        if (hasAccount) {
            LoginLogTracer.traceLoginTokenVerifyStart();
            context.setAccount(account);
            return new TokenVerifyRequest(appId, account.uid, context.device.id, account.token, channel, account.loginType, false);
        } else {
            LoginLogTracer.traceLoginSpecTypeStart();
            return new SimpleLoginRequest(appId, context.device.id, context.device.key, password);
        }
    }

    @Override
    public LoginResponse onLoginError(LoginContext context, ApiException e) throws ApiException {

        if (hasAccount) {
            LoginLogTracer.traceLoginTokenVerifyDone(1, 0);
        } else {
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }

        int code = e.getCode();
        // A retry without a password happens in three cases: code 1314, but only after a simple
        // login that carried a non-empty password; code 1315 on either path; or any
        // FixedCodeException. The saved password is cleared first so later logins stop sending it,
        // and the retry's response becomes this login's result.
        if ((!hasAccount && !TextUtils.isEmpty(password) && 1314 == code)
                || 1315 == code
                || e instanceof ApiException.FixedCodeException) {
            // 清除已保存的密码，改用不带密码的登录请求重试
            context.storage.getPasswordTable().clear();
            return (LoginResponse) new ApiClient(activity, appId, channel)
                    .execute(new SimpleLoginRequest(appId, context.device.id, context.device.key, null));
        }
        // Any code other than 1419 that reaches this point is rethrown unchanged, and storage is
        // left untouched.
        if (1419 != code) {
            throw e;
        }

        // For 1419, both the saved password and the channel account's token are cleared before
        // rethrowing. The next call therefore sets hasAccount to false and sends a simple login
        // without a password.
        context.storage.getPasswordTable().clear();
        AccountRecord account = context.storage.accounts().getAccount(channel);
        if (account != null) {
            context.storage.accounts().setToken(account.uid, null);
        }
        throw e;
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        if (hasAccount) {
            LoginLogTracer.traceLoginTokenVerifyDone(0, 0);
        } else {
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        }

        // The token of whatever account was stored under this channel is cleared before the new
        // account record is saved.
        AccountRecord account = context.storage.accounts().getAccount(channel);
        if (account != null) {
            context.storage.accounts().setToken(account.uid, null);
        }
        saveLoginResult(context, response, new AccountRecord(response), true);

        // 设置密码源纪元初始值
        PasswordInfo epoch = context.storage.getPasswordTable().getInfo();
        // The epoch is written only while it is not yet positive, so later logins keep the first
        // value. It is stored in whole seconds; for example, 5999 ms becomes 5.
        if (epoch.epochSeconds <= 0) {
            epoch.epochSeconds = (new Date()).getTime() / 1000;
            context.storage.getPasswordTable().saveInfo(epoch);
        }
    }
}
