/*
 * Logs in with a token bound to the device. buildLoginRequest rejects an empty token; otherwise it
 * packs the token with the device id, the unique id and app and system details into a
 * DeviceLoginRequest. onLoginResponse turns the server reply into an AccountRecord and saves it
 * through the base class.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.DeviceLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.DeviceUtils;

public class DeviceLoginTask extends AccountLoginTask2 {

    /**
     * Comes from the caller and is checked only when the request is built, not in the constructor.
     */
    private String token;

    public DeviceLoginTask(Activity activity, String appId, String channel, LoginOptions loginOptions, String token, LoginCallback callback) {
        super(activity, appId, channel, loginOptions, true, callback);
        this.token = token;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
        if (TextUtils.isEmpty(token)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }

        // The SDK level is sent as a string, so API level 30 becomes "30". The package name and
        // app version come from the hosting activity.
        return new DeviceLoginRequest(appId, loginContext.device.id
                , token
                , activity.getPackageName()
                , DeviceUtils.getAppVersion(activity)
                , String.valueOf(Build.VERSION.SDK_INT)
                , DeviceUtils.getDeviceBrand(activity)
                , Build.MODEL
                , loginContext.device.uniqueId);
    }

    @Override
    public void onLoginResponse(LoginContext loginContext, LoginResponse loginResult) {
        AccountRecord accountStore = new AccountRecord(loginResult);
        saveLoginResult(loginContext, loginResult, accountStore, true);
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }
}
