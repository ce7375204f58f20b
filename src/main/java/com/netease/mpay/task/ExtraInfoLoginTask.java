/*
 * Performs a silent login from bind fields supplied by the caller. The constructor stores uid,
 * type, account, token and extra. buildLoginRequest sends them with the app id and the device info
 * and flag as a UrsCookieLoginRequest, and onLoginResponse persists the result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.UrsCookieLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

public class ExtraInfoLoginTask extends AccountLoginTask2 {

    private String bindType;
    private String bindAccount;
    private String bindToken;
    private String bindUid;
    private String bindExtra;

    public ExtraInfoLoginTask(Activity activity, String appId, String channel,
                              LoginOptions options,
                              String bindUid,
                              String bindType,
                              String bindAccount,
                              String bindToken,
                              String bindExtra,
                              boolean persistent,
                              LoginCallback loginCallback) {
        super(activity, appId, channel, options, persistent, loginCallback);

        this.bindType = bindType;
        this.bindAccount = bindAccount;
        this.bindToken = bindToken;
        this.bindUid = bindUid;
        this.bindExtra = bindExtra;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {

        // Note that bindUid comes first among the bind fields here, although it is the fifth
        // constructor argument; keep both orders in step when adding a field.
        return new UrsCookieLoginRequest(appId,
                context.deviceData.deviceInfo,
                context.deviceData.deviceFlag,
                bindUid,
                bindType,
                bindAccount,
                bindToken,
                bindExtra);
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        // The record saved is built from the response itself, unlike GuestPhotoLoginTask, which
        // saves the stored account it logged in with.
        saveLoginResult(context, response, new AccountRecord(response), true);
    }

    @Override
    public boolean isSilent() {
        return true;
    }
}
