/*
 * Logs in with a Google ID token obtained by the caller, sending it with the device id and saving
 * the returned account on success. On failure it may sign the Google client out, but the error
 * always propagates. allowRetry lets the task machinery retry.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.GoogleLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

public class GoogleTokenLoginTask extends AccountLoginTask2 {
    private GoogleApiClient googleApiClient;
    private String idToken;

    public GoogleTokenLoginTask(Activity activity, String appId, String channel, AccountLoginTask2.LoginOptions params, GoogleApiClient googleApiClient, String idToken, LoginCallback cb) {
        super(activity, appId, channel, params, false, cb);
        this.googleApiClient = googleApiClient;
        this.idToken = idToken;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) {
        return new GoogleLoginRequest(appId, context.device.id, idToken);
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        saveLoginResult(context, response, new AccountRecord(response), true);
    }

    @Override
    public LoginResponse onLoginError(AccountLoginTask2.LoginContext context, ApiException e) throws ApiException {
        // Sign-out happens only when three things hold: the context has no account, the error is a
        // FixedCodeException, and the Google client is connected. The exception is rethrown
        // whether or not the sign-out happens.
        if (context.account == null && e instanceof ApiException.FixedCodeException && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
        throw e;
    }

    @Override
    public boolean allowRetry() {
        return true;
    }
}
