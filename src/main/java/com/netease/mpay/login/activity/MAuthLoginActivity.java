/*
 * Logs in through the external MAuth app. onCreate shows a progress layout and sends an auth
 * request; the listener turns the reply into analytics plus either a fallback launch or an
 * auth-code exchange, whose result AuthResultCallback handles. An AuthState field, shared by the
 * listener, the lifecycle hooks and a delayed check, tracks the attempt from PREPARE through
 * OPENING and WAIT_RESULT to DONE. Focus changes drive the wait: when the screen regains focus
 * while OPENING, a check 1500 ms later gives up on the attempt if no reply has arrived.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.AuthCodeExchangeTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public class MAuthLoginActivity extends AbstractLoginActivity2 {

    private AuthState state;
    /**
     * Last value passed to onFocusChanged; the delayed check reads it to decide whether to give
     * up.
     */
    private boolean hasFocus;

    public MAuthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Posts the check only while focused and in WAIT_RESULT; otherwise it returns without
     * scheduling anything.
     */
    private void scheduleResultCheck() {
        if (hasFocus && AuthState.WAIT_RESULT == state) {

            state = AuthState.WAIT_RESULT;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A reply that arrived meanwhile has set DONE, and a finishing activity is
                    // left alone, so in either case the check ends silently.
                    if (state == AuthState.WAIT_RESULT && !ViewUtils.isFinishing(activity)) {
                        if (hasFocus) {
                            Logger2.info("quit");
                            // Still waiting with focus after 1500 ms means no MAuth reply came.
                            // The fallback launch runs, and the attempt counts as a failure.
                            StringBuildHelper.launchIntent(((LoginIntent2)intentData), activity);

                            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key23, "fail");
                            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                        } else {
                            scheduleResultCheck();
                        }
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a PREPARE state advances here; later states keep their value.
        if (AuthState.PREPARE == state) {
            state = AuthState.OPENING;
        }
    }

    // Lets the callback classes of this screen reach the inherited intent data
    IntentData currentIntentData() {
        return intentData;
    }

    /**
     * The code goes both to the exchange task and to the callback, which keeps it alongside the
     * owner.
     */
    void startCodeExchange(String code) {
        new AuthCodeExchangeTask(activity, ((LoginIntent2)intentData).getGameId(), ((LoginIntent2)intentData).getUserType(), ((LoginIntent2)intentData).getLoginParams(), code,
                new AuthResultCallback(this, code)).execute();
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public boolean interceptBack() {
        // Backing out is counted as a failure before the inherited back handling runs.
        AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key23, "fail");
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        return super.interceptBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        state = AuthState.PREPARE;
        BeanMAuth.Req req = new BeanMAuth.Req();
        MAuthApi.get(activity).sendAuth(req, new MAuthListener() {
            @Override
            public void onResult(BeanMAuth.Resp resp) {
                Logger2.debug("onResult", resp);
                // Null replies are ignored, and only the first non-null reply acts. Setting DONE
                // also makes any pending delayed check end without effect.
                if (resp != null && AuthState.DONE != state) {

                    state = AuthState.DONE;
                    // Result code -2 is reported as cancel, 0 as success, and any other value as
                    // fail. For example, code 1 reports fail and then takes the fallback launch
                    // below.
                    switch (resp.resCode) {
                        case -2: {
                            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key23, "cancel");
                            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                            break;
                        }
                        case 0: {
                            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key23, "success");
                            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                            break;
                        }
                        default: {
                            AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key23, "fail");
                            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                            break;
                        }
                    }

                    // Only code 0 carries an auth code to exchange; every other code, cancel
                    // included, goes to the fallback launch.
                    if (resp.resCode != 0) {
                        StringBuildHelper.launchIntent(((LoginIntent2)intentData), activity);
                    } else {
                        startCodeExchange(resp.authCode);
                    }
                }
            }
        });
        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key23);
        LoginLogTracer.traceLoginSpecTypeStart();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        // Only the OPENING state starts the wait. Once WAIT_RESULT is set, later focus events here
        // do not schedule duplicate checks.
        if (hasFocus && AuthState.OPENING == state) {
            state = AuthState.WAIT_RESULT;
            scheduleResultCheck();
        }
    }

    public enum AuthState {
        /** 未开始 */
        PREPARE,
        /** 打开MAuth中 */
        OPENING,
        /** 等待返回 */
        WAIT_RESULT,
        /** 返回完成 */
        DONE
    }

}
