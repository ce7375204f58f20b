/*
 * Runs Apple sign-in in a portrait web view page titled for Apple, reporting its start and outcome
 * to the analytics and login trackers. onCreate builds the request with AppleLoginTask from the
 * login intent and passes it to loadRequest. onLoginSuccess reports success, and closeWindow sends
 * an error result and reports cancel unless a success was already recorded.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.webview.WebViewActivity;

public class AppleLoginActivity extends WebViewActivity {

    private Resources resources;

    /**
     * Together these decide what closeWindow reports: succeeded gives success, neither gives
     * cancel, and cancelled alone adds nothing.
     */
    private boolean cancelled;
    private boolean succeeded;

    public AppleLoginActivity(FragmentActivity hostActivity) {
        super(hostActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkFeatureChecker.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        resources = activity.getResources();

        showTitle();

        startAppleLogin();

        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key22);
        LoginLogTracer.traceLoginSpecTypeStart();
    }

    private void showTitle() {
        super.setTitle(ResourceUtils.getString(activity, R.string.netease_mpay__login_channel_apple));
    }

    private void startAppleLogin() {
        cancelled = false;
        succeeded = false;
        // guestBind selects GUEST_BIND_APPLE instead of APPLE_LOGIN, and the same flag is passed
        // again to buildRequest.
        AppleLoginTask appleLoginTask = new AppleLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(), ((LoginIntent2) intentData).guestBind ? AppleLoginTask.AppleLoginType.GUEST_BIND_APPLE : AppleLoginTask.AppleLoginType.APPLE_LOGIN);
        loadRequest(appleLoginTask.buildRequest(null, ((LoginIntent2) intentData).userId, ((LoginIntent2) intentData).guestBind));
    }

    @Override
    public WebViewConfig2 createWebViewConfig() {
        return new WebViewConfig2(((LoginIntent2) intentData).getConfig());
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Set so that closeWindow adds no cancel report after this success report.
        cancelled = true;
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key22, "success");
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public void closeWindow() {
        // An error result is sent on every close, whatever the flags say.
        new ErrorIntentHandler().sendResult(activity);
        if (succeeded) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key22, "success");
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        } else if (!cancelled) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key22, "cancel");
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }
    }
}
