/*
 * After the superclass state call, the activity shows a progress layout and initialises
 * GBCommonSDK if needed. It then calls authorize3, which records analytics and a login-start
 * trace, sets authorizing and asks IAwemeService for a code. A code goes to loginWithAuthCode,
 * which runs DeviceLoginTask2 with a migrate callback; most failures end in finishWithResult. The
 * volatile authorizing flag is shared by the auth callback, the immediate failure check and the
 * delayed check posted from onFocusChanged, and the delayed check acts only while the flag is
 * still set. initSdk is a static hook that calls GBCommonSDK.onCreate only when the SDK checker
 * accepts the context.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.DouYinMigrateEvent;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.DeviceLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.dialog.TwoButtonDialogVariant;

/**
 * Logs in with an authorization code from the aweme service. Ends in a login result, a
 * DouYinMigrateEvent, a transfer dialog, or ErrorIntentHandler.
 */
public class DouYinLoginActivity extends AbstractLoginActivity2<LoginIntent2> {

    public DouYinLoginActivity(FragmentActivity activity) {
        super(activity);
    }
    /**
     * True from just before authorize is called until a response, the immediate failure check or
     * the focus timeout clears it; volatile so that writes from callbacks are seen by the delayed
     * check.
     */
    private volatile boolean authorizing;

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The progress layout stays up while the SDK initialises and the external authorization
        // runs.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        initSdkAndAuthorize();
    }

    private void initSdkAndAuthorize() {
        if (GBCommonSDK.isInited()) {
            authorize3();
        } else {
            GBCommonSDK.init(activity, new InitCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    Logger2.log("DouYinLogin2Activity: init failed, code: " + code + ", msg: " + msg);
                    // An init failure passes authFailed true, so the certificate message is shown
                    // before ErrorIntentHandler is delivered.
                    finishWithResult(true);
                }

                @Override
                public void onSuccess() {
                    authorize3();
                }
            });
        }
    }

    private void authorize3() {
        // Same scope rule as the credentials flow: trial.whitelist is included only when
        // AppConfig.isInitialized is true.
        String scope = AppConfig.isInitialized ? "user_info,trial.whitelist" : "user_info";
        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key21);
        // log a login start event
        LoginLogTracer.traceLoginSpecTypeStart();
        // Set before authorize so that a focus change during the hand-off to the other app arms
        // the timeout check.
        authorizing = true;
        IAwemeService service = GBCommonSDK.getService(IAwemeService.class);
        int code = service.authorize(activity, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                Logger2.log("DouYinLogin2Activity: authorize response: " + response);
                // Cleared before anything else so that a pending focus timeout finds the response
                // has arrived and does nothing.
                authorizing = false;
                // Cancel and error take the same path: a fail report, a trace with 1 and the error
                // code, and finishWithResult(false) without the certificate message.
                if (!response.isSuccess() || TextUtils.isEmpty(response.authCode)) {
                    if (response.isCancel()) {
                        Logger2.log("DouYinLogin2Activity: authorize cancel");
                        AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key21, "fail", response.errorCode, response.errorMsg);
                        LoginLogTracer.traceLoginSpecTypeDone(1, response.errorCode);
                        finishWithResult(false);
                    } else {
                        Logger2.log("DouYinLogin2Activity: authorize error");
                        AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key21, "fail", response.errorCode, response.errorMsg);
                        LoginLogTracer.traceLoginSpecTypeDone(1, response.errorCode);
                        finishWithResult(false);
                    }
                } else {
                    Logger2.log("DouYinLogin2Activity: authorize success");
                    // 上报授权成功
                    AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key21, "success", response.errorCode, response.errorMsg);
                    // The success trace uses 0, 0, the counterpart of the 1 plus error code traced
                    // on the failure branches.
                    LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                    loginWithAuthCode(response.authCode);
                }
            }
        });
        // A return of 1 means authorize failed at once; it is reported as -131 with authFailed
        // true, so the user sees the certificate message.
        if (code == 1) {
            Logger2.log("DouYinLogin2Activity: authorize failed");
            authorizing = false;
            AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key21, "fail", -131, "authorize failed");
            LoginLogTracer.traceLoginSpecTypeDone(1, -131);
            finishWithResult(true);
        }
    }

    private void loginWithAuthCode(final String authCode) {
        // setAccountName passes the authorization code to the task, and the callback picks one of
        // four endings.
        new DeviceLoginTask2(activity, intentData.getGameId(),
                intentData.getUserType(),
                intentData.getLoginParams(),
                new DeviceLoginTask2.DeviceMigrateCallback() {

                    @Override
                    public void onNeedVerify(ApiException.ChannelMigrateInfo info) {
                        // Needing verification delivers DouYinMigrateEvent and does not call
                        // finishWithResult.
                        new DouYinMigrateEvent().sendResult(activity);
                    }

                    @Override
                    public void onMigrateFailed(String targetAccount, String from) {
                        // A failed migrate shows a dialog instead of ending the flow; the login
                        // ends only when that dialog is closed.
                        showTransferDialog(targetAccount, from);
                    }

                    @Override
                    public void onSuccess(String account, LoginResponse w) {
                        Logger2.log("DouYinLogin2Activity: DouYinLoginTask : login success");
                        // Success returns the LoginResultData through intentData and does not go
                        // through finishWithResult.
                        intentData.returnResult(activity, new LoginResultData(account, w));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError scene, String hint) {
                        // Shows the task's hint, then delivers ErrorIntentHandler with authFailed
                        // false, so the certificate message is not shown as well.
                        getDialog().show(hint);
                        finishWithResult(false);
                    }
                }).setAccountName(authCode).execute();
    }

    private void showTransferDialog(String targetAccount, final String from) {
        TwoButtonDialogVariant dialog = new TwoButtonDialogVariant(activity);
        dialog.setActionParams("douyin_transfer_service", "service", "", "cancel");
        // The positive button opens the web link for from and leaves the activity running,
        // negative does nothing, and only onClose calls finishWithResult(false).
        dialog.showWithButtons(targetAccount,
                ResourceUtils.getString(activity, R.string.netease_mpay__oversea_realname_gm),
                null,
                new TwoButtonDialogVariant.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        openWebLink(from);
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onClose() {
                        finishWithResult(false);
                    }
                });

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // In cloud mode the focus timeout is never armed.
        if (DouYinProxy.getInst().isCloud()) {
            return;
        }
        // Fail the login if authorization has still not answered shortly after focus returns
        if (hasFocus && authorizing) {
            // The 2000 ms delay gives the SDK callback time to arrive after focus returns; for
            // example, a response 500 ms after focus clears authorizing, and the runnable then
            // does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (authorizing) {
                        Logger2.log("DouYinLogin2Activity: onWindowFocusChanged : time out, return game fail callback");
                        AnalyticsTracker.logError2(activity, "DouYinLogin2Activity : onWindowFocusChanged : time out, return game fail callback");
                        authorizing = false;
                        // -132 marks the timeout in analytics and in the trace, distinct from the
                        // -131 used for an immediate authorize failure.
                        AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key21, "fail", -132, "time out, return fail");
                        LoginLogTracer.traceLoginSpecTypeDone(1, -132);
                        finishWithResult(false);
                    }
                }
            }, 2000);
        }
    }

    private void finishWithResult(boolean authFailed) {
        // Only authFailed shows the certificate message; ErrorIntentHandler is delivered in every
        // case.
        if (authFailed) {
            // Only this message depends on authFailed; ErrorIntentHandler below is delivered
            // either way.
            getDialog().show(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_no_perr_certificate));
        }
        new ErrorIntentHandler().sendResult(activity);
    }

    public static void initSdk(Context context) {
        // When the checker rejects the context, it only logs and returns, and GBCommonSDK.onCreate
        // is not called.
        if (!SdkFeatureChecker.DouyinSdkChecker.isDouyinSdkCompatible(context)) {
            Log.d("MpayDebug", "DouYinLogin2Activity: sdk not installed");
            return;
        }
        GBCommonSDK.onCreate(context);
    }
}
