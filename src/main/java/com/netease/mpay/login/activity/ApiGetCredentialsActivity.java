/*
 * Fetches a credential from an outside auth flow and returns it to the caller without logging in.
 * The first focus gain in LOADING calls startCredentialsRequest, which registers
 * GetCredentialsReceiver for the subclass's action and moves to APPLY_AUTH. The first broadcast
 * moves to AUTH_DONE, unregisters, parses the result and, a second later, returns it as an
 * AuthCodeResult. A parse error, a refused request or a two second timeout after focus returns
 * each end with a BackEvent instead.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.AppConfig;
import com.netease.mpay.LoginCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.auth.AuthUtils;
import com.netease.mpay.intent.AuthCodeResult;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.CallbackIntentData;
import com.netease.mpay.widget.AnalyticsTracker;

public abstract class ApiGetCredentialsActivity extends AbstractLoginActivity2 {

    /**
     * Only broadcasts with this action reach GetCredentialsReceiver.
     */
    public abstract String getAuthAction();
    public abstract boolean canSendRequest();

    public ApiGetCredentialsActivity(FragmentActivity hostActivity) {
        super(hostActivity);
    }

    /**
     * AUTH_DONE marks the one outcome already taken and makes later broadcasts and timeouts do
     * nothing.
     */
    public enum CredentialsState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    private CredentialsState state;

    /**
     * Null when not registered, which turns repeat unregister calls into no-ops.
     */
    private GetCredentialsReceiver receiver;

    private void startCredentialsRequest() {
        if (canSendRequest()) {
            Logger2.log("APIGetCredentialsActivity : sendReq succeed");
            AuthUtils.init(activity);
            AuthUtils.setIntentData(intentData);
            // Set before the receiver is registered so a broadcast that arrives at once is
            // processed.
            state = CredentialsState.APPLY_AUTH;
            receiver = new GetCredentialsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        } else {
            // A refused request ends with a BackEvent at once, with no retry path.
            Logger2.log("APIGetCredentialsActivity : sendReq failed, and finish the activity");
            AnalyticsTracker.logError2(activity, "APIGetCredentialsActivity : sendReq failed, and finish the activity");
            ((CallbackIntentData) intentData).returnResult(activity, new BackEvent());
        }
    }

    public class GetCredentialsReceiver extends BroadcastReceiver {
        private GetCredentialsReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("GetCredentialsReceiver : onReceive");
            // Only the first broadcast switches to AUTH_DONE under the lock; duplicates are logged
            // and dropped.
            synchronized (ApiGetCredentialsActivity.this) {
                if (CredentialsState.AUTH_DONE == state) {
                    Logger2.log("GetCredentialsReceiver : onReceive done, ignore this callback");
                    AnalyticsTracker.logError2(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.log("GetCredentialsReceiver : onReceive process, set auth done");
                state = CredentialsState.AUTH_DONE;
            }
            unregisterAuthReceiver();
            try {
                // Parsed before the delay, so a bad result goes straight to the catch and returns
                // a BackEvent with no wait.
                final String credentials = AuthUtils.parseResult(intent);
                // The delayed run tells the host config, when one is set, that auth finished, then
                // returns the credential.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginCallback loginCallback = AppConfig.sdkConfig;
                        if (loginCallback != null) {
                            loginCallback.onAuthFinish(activity);
                        }
                        Logger2.log("APIGetCredentialsActivity : get credentials success");
                        ((CallbackIntentData) intentData).returnResult(activity, new AuthCodeResult(credentials));
                    }
                }, 1000);
            } catch (AuthUtils.AuthException e) {
                Logger2.log("APIGetCredentialsActivity : onError - " + e.getErrorMessage());
                AnalyticsTracker.logError2(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive onError - " + e.getErrorMessage());
                ((CallbackIntentData) intentData).returnResult(activity, new BackEvent());
            }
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
        // Drops any receiver still registered and resets AuthUtils on each start, leaving state
        // untouched so the focus timeout can still end the flow.
        unregisterAuthReceiver();
    }

    @Override
    public CallbackIntentData parseIntent(Intent intent) {
        return new CallbackIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here; the state alone decides what the first focus gain does.
        state = CredentialsState.LOADING;
    }

    @Override
    public void onFocusChanged(boolean inWindow) {
        super.onFocusChanged(inWindow);

        if (inWindow && CredentialsState.LOADING == state) {
            startCredentialsRequest();
        } else if (inWindow && CredentialsState.APPLY_AUTH == state) {
            // Back from the auth app without a result: report failure after a 2 second timeout
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked after the delay so a broadcast handled in the meantime wins over
                    // the timeout.
                    if (CredentialsState.APPLY_AUTH == state) {
                        Logger2.log("onWindowFocusChanged : time out, return game fail callback");
                        AnalyticsTracker.logError2(activity, "APIGetCredentialsActivity : onWindowFocusChanged : time out, return game fail callback");
                        state = CredentialsState.AUTH_DONE;
                        ((CallbackIntentData) intentData).returnResult(activity, new BackEvent());
                    }
                }
            }, 2000);
        }
    }
}
