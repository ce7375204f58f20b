/*
 * Runs the KK channel login inside a web view. On create, it locks portrait, sets the title and
 * loads a request built by AppleLoginTask, in guest-bind or plain KK mode as the login intent
 * says. Two flags record how the flow ended. closeWindow always sends an error result, and the
 * flags then decide whether it reports success, cancel or nothing to analytics. Each attempt's
 * tracking starts with traceLoginSpecTypeStart at the end of onCreate.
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

public class KkLoginActivity extends WebViewActivity {
    private Resources resources;
    private boolean loginSucceeded;
    private boolean cancelled;

    public KkLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Resets both flags before each load, so a previous attempt's outcome cannot leak into
     * closeWindow's report.
     */
    private void startKkLogin() {
        cancelled = false;
        loginSucceeded = false;
        // The login type follows the intent's guestBind flag: true gives GUEST_BIND_KK and false
        // gives KK_LOGIN. The same flag and the user id also go into the request.
        AppleLoginTask task = new AppleLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
                ((LoginIntent2) intentData).guestBind ? AppleLoginTask.AppleLoginType.GUEST_BIND_KK : AppleLoginTask.AppleLoginType.KK_LOGIN);
        loadRequest(task.buildRequest(null, ((LoginIntent2) intentData).userId, ((LoginIntent2) intentData).guestBind));
    }

    private void setKkTitle() {
        super.setTitle(ResourceUtils.getString(activity, R.string.netease_mpay__login_channel_kk));
    }

    @Override
    public WebViewConfig2 createWebViewConfig() {
        return new WebViewConfig2(((LoginIntent2) intentData).getConfig());
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Marks the flow as already reported, so closeWindow does not add a cancel entry after
        // this success.
        cancelled = true;
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key29, "success");
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public void closeWindow() {
        // The error result is sent on every close; the flags only decide which analytics outcome,
        // if any, follows it.
        new ErrorIntentHandler().sendResult(activity);
        if (loginSucceeded) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key29, "success");
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        } else if (!cancelled) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key29, "cancel");
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkFeatureChecker.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resources = activity.getResources();
        setKkTitle();
        startKkLogin();
        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key29);
        LoginLogTracer.traceLoginSpecTypeStart();
    }
}
