/*
 * Runs a Doulink authorisation for the chosen account. start checks that the Doulink SDK is
 * present and loads the device udid and the cached "login" account. handleLogin checks for a
 * current user and non-null extra data, then sends a TicketRefreshTask with the user's access
 * token. Every outcome ends in finishAuth: task success or failure, close, back and a missing SDK.
 * finishAuth reports to the AuthCallback carried by DoulinkIntentData, if one is set, and then
 * returns a BackEvent, unless the outcome is a failure with authRetried set. Negative codes mark
 * local exits: -1 no SDK, -3 back, -4 close, -5 no user or null extra data.
 */
package com.netease.mpay.outauth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.User;
import com.netease.mpay.callback.AuthCallback;
import com.netease.mpay.deeplink.DeeplinkManager;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.DoulinkIntentData;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.server.response.DoulinkAuthResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.TicketRefreshTask;
import com.netease.mpay.task.core.TaskCallback;

public class DoulinkLoginHandler extends AbstractLoginActivity {
    private String appGuid = "";
    /**
     * When true, a failed finishAuth returns before notifying the callback or returning a result.
     * The same value is also sent to the task as its retry flag.
     */
    private boolean authRetried = false;
    /**
     * Account stored under the key "login", loaded in start.
     */
    private AccountRecord loginCache = null;
    /**
     * Extra JSON handed to TicketRefreshTask; handleLogin stops with code -5 if it is null.
     */
    private String extraJson = "";

    public DoulinkLoginHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntent.Mode getLoginRequestParams() {
        return LoginIntent.Mode.DOULINK_AUTH_OTHER_LOGIN;
    }

    @Override
    public String getLoginTitle() {
        return ResourceUtils.getString(activity, R.string.netease_mpay__choose_doulink_auth_account);
    }

    @Override
    public void onLoginSucceeded() {
        // Closing goes down the success path, so the callback gets onSuccess with authResult. The
        // code -4 only appears in the log.
        finishAuth(true, -4, "close clicked");
    }

    @Override
    public void start() {
        // Without the Doulink SDK the flow ends at once, again on the success path, and the code
        // -1 is only logged.
        if (!SdkFeatureChecker.hasDoulinkSdk()) {
            finishAuth(true, -1, "not support");
            return;
        }
        appGuid = storageManager.getDeviceStore().load().udid;
        loginCache = storageManager.accounts().getAccount("login");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public DoulinkIntentData parseIntent(Intent intent) {
        return new DoulinkIntentData(intent);
    }

    @Override
    public boolean interceptBack() {
        // Back is consumed (the method returns true) and ends the flow on the success path with
        // code -3.
        finishAuth(true, -3, "back clicked");
        return true;
    }

    private void finishAfterDelay(final boolean needHandle) {
        // The delay is 500 ms, or 1000 ms while DeeplinkManager reports an active deeplink.
        long delayMillis = 500;
        if (DeeplinkManager.getInstance().isActive()) {
            delayMillis = 1000;
        }
        Logger2.debug("DoulinkAuth: handleOAuthResult delayMillis: " + delayMillis);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the delay is scheduled; nothing runs afterwards.
            }
        }, delayMillis);
    }

    @Override
    public void handleLogin(User user) {
        if(this.currentUser == null) {
            finishAuth(false, -5, ResourceUtils.getString(this.activity, R.string.netease_mpay__err_auth_login_no_user));
            return;
        }

        if(extraJson == null) {
            finishAuth(false, -5, "extraJson is null");
            return;
        }

        setCurrentUser(this.currentUser);
        startDoulinkAuth(this.currentUser, authRetried, extraJson);
    }

    private void startDoulinkAuth(AccountRecord accountRecord, boolean isRetry, String extraJson) {

        // The task sends the selected account's game access token, along with the game id and user
        // type from the intent data, the retry flag and the extra JSON.
        final String gameAccessToken = accountRecord.accessToken;
        new TicketRefreshTask(this.activity, ((DoulinkIntentData) intentData).getGameId(), ((DoulinkIntentData) intentData).getUserType(), gameAccessToken, isRetry, extraJson,
                new TaskCallback<DoulinkAuthResponse>() {
                    @Override
                    public void onSuccess(DoulinkAuthResponse result) {
                        Logger2.debug("DoulinkAuth: douyinGameAuth onSuccess: " + result.success);
                        // A response that arrives but reports success as false still counts as a
                        // failure, with code 3.
                        if(!result.success) {
                            finishAuth(false, 3, "unknown error");
                            return;
                        }

                        finishAuth(true, 0, "success");
                    }

                    @Override
                    public void onFailure(TaskCallback.TaskError err, String errMessage) {
                        Logger2.debug("DoulinkAuth: douyinGameAuth onFailure: " + err + ", " + errMessage);
                        loadingDialog.show(errMessage);
                        // The task error is mapped to an MpayApi error code for the callback,
                        // after the message has been shown in the loading dialog.
                        int code = MpayApi.ErrorCode.convertErrCode(err);

                        finishAuth(false, code, errMessage);
                    }
                }).prepare().execute();
    }

    private void finishAuth(boolean success, int code, String message) {
        Logger2.debug("DoulinkAuth: retFinish: " + authRetried + ", " + success + ", " +code + ", " +message);
        if(success) {
            finishAfterDelay(true);
        }else {
            if(authRetried) {
                finishAfterDelay(false);
                return;
            }

            finishAfterDelay(false);
        }

        DoulinkIntentData intentData = ((DoulinkIntentData) this.intentData);
        AuthCallback authCallback = intentData.authCallback;
        // With no callback the flow still returns a BackEvent, so the caller gets a result either
        // way.
        if (authCallback != null) {
            if (success) {
                authCallback.onSuccess(intentData.authResult);
            } else {
                authCallback.onFailure(code, message);
            }
        }

        intentData.returnResult(activity, new BackEvent());
    }
}
