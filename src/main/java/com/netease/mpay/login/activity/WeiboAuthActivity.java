/*
 * Logs in through the Weibo SDK authorization flow and exchanges the token with the server.
 * onCreate registers the app with the configured app key and redirect URL, then schedules
 * authorize on the main looper. The SDK answers through this class's WbAuthListener methods, and
 * activity results are forwarded to authorizeCallback. A token goes to WeiboLoginTask, whose
 * success returns the login result through the intent data and whose error offers retry or return.
 * Failures show a login-failed alert and call StringBuildHelper.launchIntent.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.auth.WeiboAuthConfig;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.WeiboLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboAuthActivity extends AbstractLoginActivity2 implements WbAuthListener {
    private IWBAPI weiboApi;
    /**
     * Static, so it is shared by all instances in the process; once one instance has scheduled an
     * authorize, later ones use no delay.
     */
    private static boolean firstLaunch = true;

    public WeiboAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context baseContext = activity.getBaseContext();
        // A null or incomplete config fails at the field reads inside the try below and ends in
        // the failure path.
        WeiboAuthConfig weiboConfig = (WeiboAuthConfig) SdkFeatureChecker.getConfigValue(activity, 3);
        try {
            weiboApi = WBAPIFactory.createWBAPI(activity);
            weiboApi.registerApp(baseContext, new AuthInfo(baseContext, weiboConfig.appKey, weiboConfig.redirectUrl, null));

            // For example, the first instance gets 500 ms and clears the flag, and every later
            // instance gets 0.
            long delayMillis = 0;
            if (firstLaunch) {
                delayMillis = 500;
            }
            // Not reached when createWBAPI or registerApp throws, so the flag stays true and the
            // next attempt still waits 500 ms.
            firstLaunch = false;
            Logger2.debug("delayMillis: " + delayMillis);

            // The outer try has already returned when this runs, so exceptions from authorize are
            // caught inside the runnable.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        weiboApi.authorize(activity, WeiboAuthActivity.this);
                        // Reported only after authorize returns without throwing.
                        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key3);
                        LoginLogTracer.traceLoginSpecTypeStart();
                    } catch (Exception e) {
                        Logger2.logError(e);
                        showLoginFailure();
                    }
                }
            }, delayMillis);
        } catch (Exception configException) {
            Logger2.logError(configException);
            showLoginFailure();
        } catch (Error loaderror) {
            Logger2.logError(loaderror);
            showLoginFailure();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // weiboApi stays null when createWBAPI threw; results are then handled only by the base
        // class.
        if (weiboApi != null) {
            weiboApi.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }

    private void showLoginFailure() {
        new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        StringBuildHelper.launchIntent(((LoginIntent2) intentData), activity);
    }

    @Override
    public void onComplete(Oauth2AccessToken token) {
        // Reported as soon as authorization succeeds, before the server login, so a later server
        // error still counts as success here.
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "success");
        LoginLogTracer.traceLoginSpecTypeDone(0, 0);

        new WeiboLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
                ((LoginIntent2) intentData).getLoginParams(), token, new AccountLoginTask2.LoginCallback() {
            @Override
            public void onSuccess(String account, LoginResponse loginResponse) {
                ((LoginIntent2) intentData).returnResult(activity, new LoginResultData(account, loginResponse));
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                new AlertDialogBuilder(activity).show(message, ResourceUtils
                                .getString(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry restarts SDK authorization with this instance as listener;
                                // the start trace is not logged again.
                                weiboApi.authorize(activity, WeiboAuthActivity.this);
                            }
                        }, ResourceUtils
                                .getString(activity, R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuildHelper.launchIntent(((LoginIntent2) intentData), activity);
                            }
                        }, false);
            }
        }).execute();
    }

    @Override
    public void onCancel() {
        // A user cancel takes the same launch as a failure but shows no alert, and is reported as
        // "cancel".
        StringBuildHelper.launchIntent(((LoginIntent2) intentData), activity);
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "cancel");
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onError(UiError uiError) {
        // An SDK error shows the alert and is reported as "fail", unlike onCancel.
        showLoginFailure();
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key3, "fail");
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }

}
