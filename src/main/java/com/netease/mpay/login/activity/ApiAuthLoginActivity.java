/*
 * Drives a login through an outside auth flow whose code comes back as a local broadcast, leaving
 * subclasses to send the request, name the broadcast action and turn the code into a login.
 * onCreate shows a progress layout and sets LOADING, and the first focus gain then calls
 * startAuthRequest, which registers AuthReceiver and moves to APPLY_AUTH. The receiver moves to
 * AUTH_DONE, parses the code and, one second later, passes it to deliverAuthCode with a callback
 * that either returns the login result or goes to onAuthError. If focus returns while still in
 * APPLY_AUTH, a two second timer ends the flow as failed.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.AppConfig;
import com.netease.mpay.LoginCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.auth.AuthUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public abstract class ApiAuthLoginActivity<T extends IntentData> extends AbstractLoginActivity2<T> {

    /**
     * Called by startAuthRequest; false ends the flow at once as failed instead of waiting for a
     * broadcast.
     */
    public abstract boolean canSendRequest();

    public abstract String getPageName3();
    /**
     * Only broadcasts with this action reach AuthReceiver.
     */
    public abstract String getAuthAction();
    /**
     * Gets the parsed code one second after the broadcast; the callback's onSuccess returns the
     * login result to the caller and its onError goes to onAuthError.
     */
    public abstract void deliverAuthCode(String code, AccountLoginTask2.LoginCallback loginCallback);

    public ApiAuthLoginActivity(FragmentActivity hostActivity) {
        super(hostActivity);
    }

    /**
     * LOADING until the first focus gain, APPLY_AUTH while waiting for the broadcast, and
     * AUTH_DONE once a result or timeout has been taken, after which later broadcasts and timeouts
     * do nothing.
     */
    public enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    private AuthState state;

    /**
     * Non-null only while registered, so unregisterAuthReceiver can treat a second call as a
     * no-op.
     */
    private AuthReceiver receiver;

    private void startAuthRequest() {
        AnalyticsTracker.reportThirdAppFinish(activity, getPageName3());
        LoginLogTracer.traceLoginSpecTypeStart();
        if (canSendRequest()) {
            Logger2.log("APIAuthLoginActivity : sendReq succeed");
            // AuthUtils is set up with the intent data before the receiver exists, and reset again
            // when the receiver is unregistered.
            AuthUtils.init(activity);
            AuthUtils.setIntentData(intentData);
            // APPLY_AUTH is set before registering, so a broadcast that arrives at once is
            // processed rather than ignored.
            state = AuthState.APPLY_AUTH;
            receiver = new AuthReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        } else {
            // Without a request the flow reports failure and ends through
            // StringBuildHelper.launchIntent, with no dialog.
            Logger2.log("APIAuthLoginActivity : sendReq failed, and finish the activity");
            AnalyticsTracker.reportThirdAppResult(activity, getPageName3(), "fail");
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
        }
    }

    @Override
    public boolean interceptBack() {
        // Backing out counts as a failed auth for both trackers before the base class handles the
        // back press.
        AnalyticsTracker.reportThirdAppResult(activity, getPageName3(), "fail");
        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        return super.interceptBack();
    }

    public class AuthReceiver extends BroadcastReceiver {
        private AuthReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("AuthReceiver : onReceive");
            // Locking on the outer instance lets only the first of several broadcasts switch to
            // AUTH_DONE; later ones return here untouched.
            synchronized (ApiAuthLoginActivity.this) {
                if (AuthState.AUTH_DONE == state) {
                    Logger2.log("AuthReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.log("AuthReceiver : onReceive process, set auth done");
                state = AuthState.AUTH_DONE;
            }
            // Unregistered before parsing, whether parsing then succeeds or throws.
            unregisterAuthReceiver();
            try {
                onReceiveAuthCode(AuthUtils.parseResult(intent), new AccountLoginTask2.LoginCallback() {
                    @Override
                    public void onSuccess(String oauthToken, LoginResponse loginResponse) {
                        Logger2.log("APIAuthLoginActivity : login success");
                        ((LoginIntent2) intentData).returnResult(activity, new LoginResultData(oauthToken, loginResponse));
                    }

                    @Override
                    public void onError(TaskCallback.TaskError errorType, String msg) {
                        onAuthError(msg);
                    }
                });
                // Success is reported as soon as the code parses and delivery is scheduled, before
                // deliverAuthCode runs, so a later login error still leaves this success report in
                // place.
                AnalyticsTracker.reportThirdAppResult(activity, getPageName3(), "success");
                LoginLogTracer.traceLoginSpecTypeDone(0, 0);
            } catch (AuthUtils.AuthException e) {
                // A result that fails to parse is reported as failure and shown through
                // onAuthError, which can offer a retry.
                AnalyticsTracker.reportThirdAppResult(activity, getPageName3(), "fail");
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                onAuthError(e.getErrorMessage());
            }
        }
    }

    private void onReceiveAuthCode(final String code, final AccountLoginTask2.LoginCallback loginCallback) {
        Logger2.log("onReceiveAuthCode");
        // After one second this runs onAuthFinish on the host config, when one is set, before the
        // code is handed on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginCallback callback = AppConfig.sdkConfig;
                if (callback != null) {
                    callback.onAuthFinish(activity);
                }
                deliverAuthCode(code, loginCallback);
            }
        }, 1000);
    }

    /**
     * An empty or null message ends the flow at once; otherwise, after half a second, a dialog
     * offers retry, which runs startAuthRequest again, or return, which ends the flow.
     */
    public void onAuthError(final String msg) {
        Logger2.log("APIAuthLoginActivity : onError - " + msg);
        if (TextUtils.isEmpty(msg)) {
            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AlertDialogBuilder(activity).show(msg, activity.getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry skips LOADING and goes straight back to APPLY_AUTH with a new
                            // receiver if canSendRequest still holds.
                            startAuthRequest();
                        }
                    }, activity.getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
                        }
                    }, false);
                }
            }, 500);
        }
    }

    private void unregisterAuthReceiver() {
        if (null == receiver) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        receiver = null;
        AuthUtils.reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any receiver still registered is dropped and AuthUtils reset whenever the activity
        // starts; state is left as it was, so the focus timeout still applies.
        unregisterAuthReceiver();
    }

    @Override
    public T parseIntent(Intent intent) {
        // This builds a LoginIntent2 whatever T is, and the rest of the class casts intentData
        // back to LoginIntent2.
        return (T) new LoginIntent2(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        state = AuthState.LOADING;
    }

    @Override
    public void onFocusChanged(boolean inWindow) {
        super.onFocusChanged(inWindow);

        // Only focus gains act; in LOADING this is the first one, so the request starts once the
        // window is shown.
        if (inWindow && AuthState.LOADING == state) {
            startAuthRequest();
        } else if (inWindow && AuthState.APPLY_AUTH == state) {
            // Back from the auth app without a result: report failure after a 2 second timeout
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked after the delay: a broadcast handled during the two seconds has
                    // set AUTH_DONE and wins over the timeout.
                    if (AuthState.APPLY_AUTH == state) {
                        Logger2.log("onWindowFocusChanged : time out, return game fail callback");
                        AnalyticsTracker.reportThirdAppResult(activity, getPageName3(), "fail");
                        LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                        state = AuthState.AUTH_DONE;
                        StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
                    }
                }
            }, 2000);
        }
    }
}
