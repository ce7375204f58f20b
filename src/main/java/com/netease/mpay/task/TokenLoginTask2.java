/*
 * Logs in with a saved token. The request carries the device id and device key along with the
 * token, and a successful reply is saved as an AccountRecord through the base class.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TokenLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

public class TokenLoginTask2 extends AccountLoginTask2 {

    private String token;

    public TokenLoginTask2(Activity activity, String userId, String appId, String token, LoginCallback callback) {
        // Uses LoginOptions(null, false) instead of options supplied by the caller.
        super(activity, userId, appId, new LoginOptions(null, false), true, callback);
        this.token = token;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
        // An empty token fails with the login-failed message before any network call.
        if (TextUtils.isEmpty(token)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        return new TokenLoginRequest(appId, loginContext.device.id, loginContext.device.key, token);
    }

    @Override
    public void onLoginResponse(LoginContext loginContext, LoginResponse loginResult) {
        // Same save path as DeviceLoginTask, with the last flag always true.
        AccountRecord accountStore = new AccountRecord(loginResult);
        saveLoginResult(loginContext, loginResult, accountStore, true);
    }
}
