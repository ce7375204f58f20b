package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.SmsLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * Finishes a login the server held back for an SMS check: the stored account, the code typed (or
 * the id of the device a captcha dialog confirmed). With resultOnly the reply is handed on without
 * being saved.
 */
public class SmsLoginTask extends AccountLoginTask2 {
    private final String accountId;
    private final String captcha;
    private final String verifiedDeviceId;
    private final boolean resultOnly;

    public SmsLoginTask(Activity activity, String appId, String channel, LoginOptions options, String accountId,
                        String captcha, String verifiedDeviceId, boolean resultOnly, LoginCallback callback) {
        super(activity, appId, channel, options, true, callback);
        this.accountId = accountId;
        this.captcha = captcha;
        this.verifiedDeviceId = verifiedDeviceId;
        this.resultOnly = resultOnly;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {
        context.setAccount(context.storage.accounts().getAccount(accountId));
        String token = context.account == null ? null : context.account.token;
        return new SmsLoginRequest(context.device.id, accountId, token, captcha, verifiedDeviceId);
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        if (!resultOnly) {
            saveLoginResult(context, response, new AccountRecord(response), true);
        }
    }
}
