/*
 * Runs an Alipay account authorization and returns its outcome to the caller through the
 * CallbackIntentData the screen was opened with. onCreate reads an app id from SDK config and
 * calls startAuth, which builds an authorization URL and hands it to OpenAuthTask together with a
 * deep-link return scheme. The result then arrives in one of two ways. Either authCallback
 * delivers a BackEvent or an AuthCodeResult, or onFocusChanged decides the wait has failed when
 * the window regains focus and no result has come within two seconds. The shared authState field
 * moves from LOADING to APPLY_AUTH to AUTH_DONE, and both paths check it so that they do not
 * report twice.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.deeplink.DeepLinkHelper;
import com.netease.mpay.intent.AuthCodeResult;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.CallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.AbstractLoginActivity2;
import com.netease.mpay.Logger2;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付宝认证(用于实名认证)
 */
public class AlipayVerifyActivity extends AbstractLoginActivity2 {

    /**
     * Progress of the authorization. The focus check treats APPLY_AUTH as "still waiting" and does
     * nothing in either of the other two states.
     */
    public enum AuthState {
        /**
         * 初始化中
         */
        LOADING,
        /**
         * 已打开支付宝，等待回调
         */
        APPLY_AUTH,
        /**
         * 结果已返回
         */
        AUTH_DONE
    }

    /**
     * Alipay app id taken from config in onCreate and appended to the authorization URL. It stays
     * empty if the config value is missing, but in that case startAuth is never reached.
     */
    private String gameId = "";
    private AuthState authState;
    /**
     * The pending two-second check, or null when none is scheduled. A new schedule replaces any
     * earlier timer, and losing focus cancels it.
     */
    private Timer checkTimer;

    public AlipayVerifyActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public CallbackIntentData parseIntent(Intent intent) {
        return new CallbackIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        // When the config value is null or empty, Alipay is never opened and the caller gets a
        // BackEvent at once.
        String alipayAppId = SdkFeatureChecker.getConfigString(activity, 20001);
        if (TextUtils.isEmpty(alipayAppId)) {
            ((CallbackIntentData) this.intentData).returnResult(this.activity, new BackEvent());
        } else {
            authState = AuthState.LOADING;
            gameId = alipayAppId;
            startAuth();
        }
    }

    /**
     * Maps the Alipay result to the caller's result. Only a 9000 code with a non-null bundle and a
     * non-empty "auth_code" yields an AuthCodeResult. Every other case returns a BackEvent.
     */
    private final OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String msg, Bundle result) {
            // Set before anything is returned, so a focus check that fires later sees AUTH_DONE
            // and does not send a second BackEvent.
            authState = AuthState.AUTH_DONE;
            // The bundle is logged through dumpBundle, which masks the auth code.
            Logger2.debug("AlipayVerify2: " + "结果码: " + resultCode + "\n" + "结果信息: " + msg + "\n" + "结果数据: " + describeBundle(result));
            if (resultCode != 9000) {
                ((CallbackIntentData) getIntentDataForResult(AlipayVerifyActivity.this)).returnResult(activity, new BackEvent());
            } else {
                if (result == null) {
                    ((CallbackIntentData) getResultIntent(AlipayVerifyActivity.this)).returnResult(activity, new BackEvent());
                    return;
                }
                String token = result.getString("auth_code");
                if (TextUtils.isEmpty(token)) {
                    ((CallbackIntentData) getIntentData(AlipayVerifyActivity.this)).returnResult(activity, new BackEvent());
                    return;
                }
                ((CallbackIntentData) getIntentDataOwner(AlipayVerifyActivity.this)).returnResult(activity, new AuthCodeResult(token));
            }
        }
    };

    /**
     * Builds the authorization URL from fixed parameters and gameId, and passes it under the "url"
     * key. The scheme is the fixed prefix plus the suffix from DeepLinkHelper for this activity.
     */
    public void startAuth() {
        Map<String, String> params = new HashMap<>();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://authweb.alipay.com/auth");
        urlBuilder.append("?auth_type=PURE_OAUTH_SDK");
        // gameId is appended as is, without URL encoding.
        urlBuilder.append("&app_id=" + gameId);
        urlBuilder.append("&scope=auth_user");
        urlBuilder.append("&state=init");
        params.put("url", urlBuilder.toString());
        String scheme = StringConcatHelper.concatPair("neteasempay://alpverify/", DeepLinkHelper.getSchemeSuffix(this.activity));
        Logger2.debug("AlipayVerify2: scheme = ".concat(scheme));
        OpenAuthTask openAuthTask = new OpenAuthTask(this.activity);
        openAuthTask.execute(scheme, OpenAuthTask.BizType.AccountAuth, params, authCallback, false);
        // Set only after execute returns. A focus gain that arrives while still LOADING therefore
        // schedules no check.
        authState = AuthState.APPLY_AUTH;
    }

    /**
     * Returning to this window while APPLY_AUTH schedules a check two seconds later. If
     * authCallback has not run by then, the caller gets a BackEvent. For example, focus returns at
     * t=0 and the callback arrives at t=1s with AUTH_DONE, so the check at t=2s finds nothing to
     * do. Any other focus change cancels a pending check.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        Logger2.debug("AlipayVerify2: " + "onWindowFocusChanged : " + hasFocus + " " + authState);
        if (hasFocus && AuthState.APPLY_AUTH == authState) {
            Logger2.debug("AlipayVerify2: schedule for checking");
            final Timer timer = new Timer();
            // Only one check may be pending. Repeated focus gains restart the two-second window
            // instead of stacking timers.
            if (checkTimer != null) {
                checkTimer.cancel();
            }
            checkTimer = timer;
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires once, so its thread is ended here. The reference is dropped
                    // and the check itself is run on the main looper.
                    timer.cancel();
                    // 回到前台2秒后仍在等待授权结果，则视为授权失败
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the field only if it still refers to this timer, so a newer
                            // timer scheduled meanwhile is not lost.
                            if (checkTimer == timer) {
                                checkTimer = null;
                            }
                            Logger2.debug("AlipayVerify2: checking, waiting = " + getAuthState(AlipayVerifyActivity.this));
                            // The state is read again here because the callback may have finished
                            // authorization during the two seconds.
                            if (AuthState.APPLY_AUTH == getAuthState(AlipayVerifyActivity.this)) {
                                Logger2.debug("AlipayVerify2: onWindowFocusChanged : time out, return game fail callback");
                                // Marked done before returning, so a later authCallback result is
                                // reported after this BackEvent rather than replacing it.
                                authState = AuthState.AUTH_DONE;
                                ((CallbackIntentData) getIntentDataForFocus(AlipayVerifyActivity.this)).returnResult(AlipayVerifyActivity.this.activity, new BackEvent());
                            }
                        }
                    });
                }
            }, 2000);
        } else if (checkTimer != null) {
            // Reached when focus is lost or the state is not APPLY_AUTH while a check is pending.
            Logger2.debug("AlipayVerify2: scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Static accessors that read or write this instance's fields. Every IntentData getter below
     * returns the same intentData field.
     */
    public static AuthState getAuthState(AlipayVerifyActivity target) {
        return target.authState;
    }

    public static IntentData getResultIntent(AlipayVerifyActivity target) {
        return target.intentData;
    }

    public static IntentData getIntentData(AlipayVerifyActivity target) {
        return target.intentData;
    }

    public static IntentData getIntentDataOwner(AlipayVerifyActivity target) {
        return target.intentData;
    }

    public static String describeBundle(Bundle bundle) {
        return dumpBundle(bundle);
    }

    public static IntentData getIntentDataForResult(AlipayVerifyActivity target) {
        return target.intentData;
    }

    public static AuthState setAuthState(AlipayVerifyActivity target, AuthState state) {
        target.authState = state;
        return state;
    }

    public static IntentData getIntentDataForFocus(AlipayVerifyActivity target) {
        return target.intentData;
    }

    public static Timer setCheckTimer(AlipayVerifyActivity target, Timer timer) {
        target.checkTimer = timer;
        return timer;
    }

    /**
     * Renders a bundle as one "key=>value" line per key, with the auth_code value replaced by
     * "***". A null bundle gives "null" and an empty bundle gives an empty string.
     */
    private static String dumpBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : bundle.keySet()) {
            // 授权码不写入日志
            Object value = "auth_code".equals(s) ? "***" : bundle.get(s);
            sb.append(s).append("=>").append(value).append("\n");
        }
        return sb.toString();
    }
}
