/*
 * Signs a user in through Google Play services and exchanges the server auth code for a login.
 * connect builds an auto-managed GoogleApiClient that requests a server auth code. When a forced
 * sign-out or a retry is asked for, connect waits for onConnected to sign out first; otherwise it
 * launches the sign-in intent at once. The owning screen forwards activity results: RESULT_OK with
 * an auth code runs GoogleTokenLoginTask, cancel returns a cancel error, and other failures go to
 * handleConnectionFailure, which may fall back to a stored-account login.
 */
package com.netease.mpay.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.GoogleIntentData;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.GoogleTokenLoginTask;
import com.netease.mpay.task.GuestPhotoLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;

public class GoogleLoginHelper
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Ties the sign-in intent to its result; onActivityResult ignores other request codes.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9000;
    private FragmentActivity activity;
    private GoogleIntentData params;
    private GoogleApiClient googleApiClient;
    /**
     * Set in connect and cleared in onConnected, so the sign-out before sign-in happens only once
     * per connect even if the client reconnects.
     */
    private boolean needSignOut = false;

    public GoogleLoginHelper(FragmentActivity activity,GoogleIntentData intents) {
        this.activity = activity;
        params = intents;
    }

    public void connect() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode((String)SdkFeatureChecker.getConfigValue(activity, 5))
                .build();
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
        // For example, forceSignOut false and canRetry true give needSignOut true, so nothing
        // launches here; onConnected signs out and then launches the intent.
        needSignOut = params.forceSignOut || params.canRetry;
        if (!needSignOut) {
            launchSignInIntent();
        }
    }

    private void launchSignInIntent() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);

        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key5);

        LoginLogTracer.traceLoginSpecTypeStart();
    }

    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // authCode is null when the result is missing or unsuccessful, or when it has no
                // account. An empty code is treated the same way and goes to
                // handleConnectionFailure.
                String authCode = result != null && result.isSuccess() && result.getSignInAccount() != null ? result.getSignInAccount().getServerAuthCode() : null;

                if (TextUtils.isEmpty(authCode)) {
                    handleConnectionFailure();
                } else {
                    AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key5, "success");

                    LoginLogTracer.traceLoginSpecTypeDone(0, 0);

                    GoogleTokenLoginTask task = new GoogleTokenLoginTask(activity, params.getGameId(), params.getUserType(), params.getLoginParams(),
                            googleApiClient, authCode, new AccountLoginTask2.LoginCallback() {

                        @Override
                        public void onSuccess(String tips, LoginResponse response) {
                            params.returnResult(activity, new LoginResultData(tips, response));
                        }

                        @Override
                        public void onError(final TaskCallback.TaskError error, final String tips) {
                            // Sign-out clears the chosen account before the error is reported. It
                            // runs only while the client is connected, and only for retryable
                            // errors or ERR_BIND_ACCOUNT_EXIST; otherwise the error is reported
                            // directly.
                            if (googleApiClient.isConnected() && (error.isRetryable() || TaskCallback.TaskError.ERR_BIND_ACCOUNT_EXIST == error)) {
                                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status status) {
                                        onSignInError(error, tips);
                                    }
                                });
                            } else {
                                onSignInError(error, tips);
                            }
                        }
                    });
                    task.execute();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel returns the auth-cancel message directly and skips the stored-account
                // fallback.
                showError(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_google_auth_cancel));

                AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key5, "cancel");

                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
            } else {
                handleConnectionFailure();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Error code 13 gets the same message as a user cancel; every other code goes through the
        // failure path.
        if (connectionResult.getErrorCode() == 13) {
            showError(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_google_auth_cancel));
        } else {
            handleConnectionFailure();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only when connect deferred the sign-in; the flag is cleared first so a later
        // reconnect does not sign out again.
        if (needSignOut) {
            needSignOut = false;
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // Sign-in is launched whatever status the sign-out returns.
                    launchSignInIntent();
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is treated as a failed sign-in.
        handleConnectionFailure();
    }

    /**
     * Reports the failure, then either returns the generic failure message or, when
     * allowAccountFallback is set, tries the stored-account login under the same conditions
     * GoogleLoginActivityHandler checks.
     */
    private void handleConnectionFailure() {
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key5, "fail");

        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        if (!params.allowAccountFallback) {
            showLoginFailed();
            return;
        }
        AccountStorage storage = new AccountStorage(activity, params.getGameId());
        AccountRecord record = storage.accounts().getAccount(params.getUserType());// 下面让游客登录, 先把record读取出来

        DeviceDataModule deviceData = storage.getDeviceStore().load();
        if (deviceData != null
                && deviceData.deviceId != null
                && deviceData.deviceKey != null
                && record != null
                && record.loginType == 5
                && !TextUtils.isEmpty(record.accessToken)
                ) {
            GuestPhotoLoginTask task = new GuestPhotoLoginTask(activity
                    , params.getGameId()
                    , params.getUserType()
                    , record
                    , false
                    , new AccountLoginTask2.LoginCallback() {
                @Override
                public void onSuccess(String tips, LoginResponse response) {
                    params.returnResult(activity, new LoginResultData(tips, response));
                }

                @Override
                public void onError(TaskCallback.TaskError error, String tips) {
                    // A failed fallback discards the task tips and returns the generic failure
                    // message.
                    showLoginFailed();
                }
            }, null);
            task.execute();
        } else {
            showLoginFailed();
        }
    }

    private void showLoginFailed() {
        showError(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
    }

    private void showError(String text) {
        params.returnResult(activity, new ErrorIntentData(text));
    }

    private void onSignInError(TaskCallback.TaskError error, String tips) {
        // Retryable only when the task error allows a retry and the request was started with
        // canRetry.
        params.returnResult(activity, new ErrorIntentData(tips, error.isRetryable() && params.canRetry));
    }
}
