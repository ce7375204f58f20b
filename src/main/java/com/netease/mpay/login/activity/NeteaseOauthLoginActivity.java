/*
 * Runs an OAuth login inside a web view. onCreate loads account info for type 25, caches
 * resources, sets the title, builds the request with AppleLoginTask and loads it, then reports the
 * start. onLoginSuccess marks the flow completed. closeWindow always sends the error result, and
 * reports a cancel only when the flow neither succeeded nor completed.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.webview.WebViewActivity;

public class NeteaseOauthLoginActivity extends WebViewActivity {
    private AccountInfo2 serverResponse;
    /**
     * Set by onLoginSuccess; closeWindow checks it so a close after success is not also reported
     * as a cancel.
     */
    private boolean completed;
    private boolean loginSucceeded;
    private Resources resources;

    public NeteaseOauthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void startOauthLogin() {
        // Both flags are reset before each request is loaded.
        completed = false;
        loginSucceeded = false;
        // The request type follows guestBind: GUEST_BIND_URS_OAUTH when binding a guest,
        // URS_OAUTH_LOGIN otherwise.
        AppleLoginTask requestDataGetter = new AppleLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
                ((LoginIntent2) intentData).guestBind ? AppleLoginTask.AppleLoginType.GUEST_BIND_URS_OAUTH : AppleLoginTask.AppleLoginType.URS_OAUTH_LOGIN);
        // Built with a null first argument, the intent's userId and the guestBind flag, then
        // handed to loadRequest for the web view.
        loadRequest(requestDataGetter.buildRequest(null, ((LoginIntent2) intentData).userId, ((LoginIntent2) intentData)
                .guestBind));
    }

    private void showNeteaseTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_channel_neteaseoauth));
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public WebViewActivity.WebViewConfig2 createWebViewConfig() {
        return new WebViewActivity.WebViewConfig2(((LoginIntent2) intentData).getConfig());
    }

    @Override
    public void onLoginSuccess() {
        // Base handling runs first, then the flag is set and success is reported under key25 with
        // trace 0, 0.
        super.onLoginSuccess();
        completed = true;

        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key25, "success");
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    public void closeWindow() {
        // Sent on every close, before any of the reporting below.
        new ErrorIntentHandler().sendResult(activity);
        if (loginSucceeded) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key25, "success");
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        } else {
            // For example, closing after onLoginSuccess (completed true, loginSucceeded false)
            // reports nothing more, while closing before any success reports "cancel" and trace 1,
            // 0.
            if (!completed) {
                AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key25, "cancel");
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverResponse = ServerApi.load(activity, ((LoginIntent2) intentData).getGameId()).getAccountInfo(25);
        // Must be set before showNeteaseTitle, which reads the title string from it.
        resources = activity.getResources();
        showNeteaseTitle();
        startOauthLogin();

        // The finish event and start trace are reported after the request has been handed to the
        // web view.
        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key25);
        LoginLogTracer.traceLoginSpecTypeStart();
    }
}
