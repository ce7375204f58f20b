/*
 * Logs in with a Yixin token given by the caller and the device id, then saves the returned
 * account on success. An empty token fails early with a FixedCodeException, so no request is sent.
 * allowRetry lets the task machinery retry the login.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.YixinLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

public class YixinServerLoginTask extends AccountLoginTask2 {

    private String token;

    public YixinServerLoginTask(Activity activity, String appId, String channel, LoginOptions params,
                                String token, LoginCallback cb) {
        super(activity, appId, channel, params, true, cb);

        this.token = token;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) throws ApiException.FixedCodeException {
        // A null or empty token throws with the localized "login failed" message before any
        // request is built.
        if (TextUtils.isEmpty(token)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }

        return new YixinLoginRequest(context.device.id, token);
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        saveLoginResult(context, response, new AccountRecord(response), true);
    }

    /**
     * Always true, so the task machinery may retry this login.
     */
    @Override
    public boolean allowRetry() { return true;}
}
