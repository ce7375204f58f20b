/*
 * Logs in with an OAuth result. parseOauthResult turns the provider's JSON into an OauthResult,
 * and the constructor stores it. buildLoginRequest checks openId and accessToken and sends them
 * with the device id. onLoginResponse saves the returned account.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.QqLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthLoginTask extends AccountLoginTask2 {

    private OauthResult oauthResult;

    /**
     * Holds the provider's open id, the access token and an absolute expiry time in epoch
     * milliseconds.
     */
    public static class OauthResult {
        public String openId;
        public String accessToken;
        public long expiresAt;
    }

    public OauthLoginTask(Activity activity, String appId, String channel, LoginOptions loginOptions, OauthResult oauthResult, LoginCallback callback) {
        super(activity, appId, channel, loginOptions, true, callback);
        this.oauthResult = oauthResult;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
        // A null result, which parseOauthResult returns on bad input, fails here with the
        // login-failed message before any request is sent.
        if (oauthResult == null || TextUtils.isEmpty(oauthResult.openId) || TextUtils.isEmpty(oauthResult.accessToken)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }

        return new QqLoginRequest(loginContext.device.id, oauthResult.openId, oauthResult.accessToken);
    }

    @Override
    public void onLoginResponse(LoginContext loginContext, LoginResponse loginResult) {
        AccountRecord accountStore = new AccountRecord(loginResult);
        saveLoginResult(loginContext, loginResult, accountStore, true);
    }

    /**
     * Returns null, after logging the exception, when the object is not a JSONObject or lacks
     * openid, access_token or expires_in.
     */
    public static OauthResult parseOauthResult(Object object) {
        try {
            OauthResult oauthResult = new OauthResult();
            JSONObject json = (JSONObject) object;
            oauthResult.openId = json.getString("openid");
            oauthResult.accessToken = json.getString("access_token");

            long current = System.currentTimeMillis();
            // expires_in is read as a string of seconds. "7200" gives 7,200,000 ms, so expiresAt
            // lands two hours after the current time.
            long expiresIn = Long.valueOf(json.getString("expires_in")) * 1000;
            oauthResult.expiresAt = current + expiresIn;
            return oauthResult;
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (ClassCastException e) {
            Logger2.logException(e);
        }
        return null;
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }

}
