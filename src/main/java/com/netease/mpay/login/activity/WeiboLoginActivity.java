/*
 * Runs a Weibo login inside a web view. onCreate caches resources, sets the title, builds the
 * request with AppleLoginTask and loads it, then reports the start. onLoginSuccess records success
 * and reports it. closeWindow either sends the error result at once or, when shouldConfirmQuit is
 * set and login has not succeeded, asks the user first.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.webview.WebViewActivity;

public class WeiboLoginActivity extends WebViewActivity {
    private Resources resources;
    private AlertDialogBuilder quitDialog;
    /**
     * When true and login has not succeeded, closeWindow shows the quit dialog instead of closing
     * at once.
     */
    private boolean shouldConfirmQuit;
    private boolean loginSucceeded;

    public WeiboLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void startWeiboOauth() {
        // A fresh dialog builder and both flags are set up on each start, before the request is
        // loaded.
        quitDialog = new AlertDialogBuilder(activity);
        shouldConfirmQuit = false;
        loginSucceeded = false;
        // The request type follows guestBind: GUEST_BIND_WEIBO when binding a guest, WEIBO_LOGIN
        // otherwise.
        AppleLoginTask requestDataGetter = new AppleLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
                ((LoginIntent2) intentData).guestBind ? AppleLoginTask.AppleLoginType.GUEST_BIND_WEIBO : AppleLoginTask.AppleLoginType.WEIBO_LOGIN);
        loadRequest(requestDataGetter.buildRequest(null, ((LoginIntent2) intentData).userId, ((LoginIntent2) intentData)
                .guestBind));
    }

    private void showWeiboTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_weibo_login_title));
    }

    private void showQuitConfirm() {
        // Quit sends the error result and reports a cancel. Continue does nothing beyond closing
        // the dialog. The true passed last applies to this dialog.
        quitDialog.show(resources.getString(R.string.netease_mpay__login_oauth_quit_weibo_confirm)
                , resources.getString(R.string.netease_mpay__quit)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ErrorIntentHandler().sendResult(activity);
                        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "cancel");
                        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                    }
                }
                , resources.getString(R.string.netease_mpay__login_oauth_do_continue)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, true);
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
        super.onLoginSuccess();
        // Set after base handling, so a later closeWindow takes the success branch.
        loginSucceeded = true;
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "success");
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    public void closeWindow() {
        // The three cases: after success, the result is sent and success is reported again. With
        // no success and no confirm, the result is sent and a cancel is reported. With no success
        // and confirm set, only the dialog shows, and nothing is reported until Quit is pressed.
        if (loginSucceeded || !shouldConfirmQuit) {
            new ErrorIntentHandler().sendResult(activity);
        } else {
            showQuitConfirm();
        }
        if (loginSucceeded) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "success");
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
        } else if (!shouldConfirmQuit) {
            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "cancel");
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because showWeiboTitle and the quit dialog read their strings from it.
        resources = activity.getResources();

        showWeiboTitle();
        startWeiboOauth();

        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key3);
        LoginLogTracer.traceLoginSpecTypeStart();
    }
}
