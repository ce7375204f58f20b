package com.netease.mpay.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.callback.AuthCallback;
import com.netease.mpay.intent.DoulinkIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.ScanCodeLoginData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.task.AccountCheckTask;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the flows that links from other apps start (MpayRouteActivity): one at a time, for the game
 * the SDK was started with.
 */
public class DeeplinkManager {
    private static final DeeplinkManager instance = new DeeplinkManager();

    private boolean processing;
    private boolean switchEnter;
    private boolean pending;

    public static DeeplinkManager getInstance() {
        return instance;
    }

    public synchronized boolean isProcessing() {
        return processing;
    }

    /** A flow a link started is running: screens wait longer before they hand back to the other app. */
    public synchronized boolean isActive() {
        return processing;
    }

    /** A login link asked for the DaShen login: the login screen opens it once it is shown. */
    public synchronized boolean isPending() {
        return pending;
    }

    public synchronized void setPending(boolean pending) {
        this.pending = pending;
    }

    public synchronized boolean isSwitchEnter() {
        return switchEnter;
    }

    public synchronized void setSwitchEnter(boolean switchEnter) {
        this.switchEnter = switchEnter;
    }

    private synchronized void begin() {
        processing = true;
    }

    private synchronized void end() {
        processing = false;
    }

    /** The chosen account's ticket, or the error code, goes back to the requesting app through its callback link. */
    public void handleCbgLogin(final Activity activity, final CbgLoginData data) {
        String gameId = SdkContext.getInstance().getAppId();
        MpayConfig config = ActivityTracker.getInstance().getConfig(gameId);
        if (gameId == null || config == null) {
            Logger2.log("Deeplink: cbg login before the SDK was started");
            return;
        }
        begin();
        ActivityTracker.getInstance().openCbgLogin(activity, gameId, config, data, new UserTicketCallback() {
            @Override
            public void onSuccess(String ticket) {
                returnToCaller(activity, data, Uri.parse(data.callbackUrl).buildUpon()
                        .appendQueryParameter("req_code", data.reqCode)
                        .appendQueryParameter("code", "0")
                        .appendQueryParameter("ticket", ticket).build());
            }

            @Override
            public void onFailure(int code, String msg) {
                returnToCaller(activity, data, Uri.parse(data.callbackUrl).buildUpon()
                        .appendQueryParameter("req_code", data.reqCode)
                        .appendQueryParameter("code", String.valueOf(code)).build());
            }
        });
    }

    private void returnToCaller(Activity activity, CbgLoginData data, Uri result) {
        end();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, result).setPackage(data.pkgName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /** The DaShen app asks the game to sign in: the SDK's login opens for the game's slot, answering the game's callback. */
    public void startLogin(Activity activity) {
        MpayApi api = MpayApi.getInst();
        if (api == null) {
            Logger2.log("Deeplink: login before the SDK was started");
            return;
        }
        ActivityTracker.getInstance().openLoginActivity(activity, new IntentData.CommonData(api.gameId, api.userId, api.channel),
                LoginIntent.Mode.LOGIN, null, new ActivityLauncher.LaunchOptions(true), api.authCallback, null);
    }

    /** Douyin asks to be authorised with one of this device's accounts: the account choice opens; its end frees the manager. */
    public void handleDoulinkAuth(Activity activity, String uri) {
        IntentData.CommonData commonData = otherLoginData();
        if (commonData == null) {
            return;
        }
        begin();
        ActivityLauncher.start(activity, ActivityLauncher.ActivityName.DoulinkLoginActivity,
                new DoulinkIntentData(commonData, new AuthCallback() {
                    @Override
                    public void onSuccess(String authResult) {
                        end();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger2.log("Deeplink: doulink auth failed " + code + " " + message);
                        end();
                    }
                }, uri), null, null);
    }

    /** A web page of another game asks to sign in with an account of this device (the link's JSON: what it asks for). */
    public void handleH5Auth(Activity activity, String rawData) {
        IntentData.CommonData commonData = otherLoginData();
        if (commonData == null) {
            return;
        }
        ScanCodeInfo info;
        try {
            info = new ScanCodeInfo(new JSONObject(rawData));
        } catch (JSONException e) {
            Logger2.log("Deeplink: H5auth data is not JSON");
            return;
        }
        setSwitchEnter(true);
        AnalyticsTracker.reportH5AuthStart(activity);
        ActivityLauncher.start(activity, ActivityLauncher.ActivityName.ScanCodeLoginActivity,
                new ScanCodeLoginData(new LoginIntent2(commonData, null, null, false), info, rawData), null, null);
    }

    /** A login handed over by another app: the ticket is checked on this device, then the SDK's login opens; a refusal shows its message. */
    public void handleTicketLogin(Activity activity, final TicketLoginData data) {
        final MpayApi api = MpayApi.getInst();
        if (api == null) {
            Logger2.log("Deeplink: ticket login before the SDK was started");
            return;
        }
        begin();
        new AccountCheckTask(api.activity, api.gameId, api.userId, data.ticket, new AccountCheckTask.BindCallback() {
            @Override
            public void onError(String message) {
                end();
                new AlertDialogBuilder(api.activity).show(message);
            }

            @Override
            public void onErrorWithDetail(String message, ApiException.LoginInfo info) {
                onError(message);
            }

            @Override
            public void onSuccess() {
                end();
                startLogin(api.activity);
            }
        }).execute();
    }

    /** The game and settings a login for another app runs with (its own account slot), or null before the SDK was started. */
    private IntentData.CommonData otherLoginData() {
        String gameId = SdkContext.getInstance().getAppId();
        MpayConfig config = gameId == null ? null : ActivityTracker.getInstance().getConfig(gameId);
        if (config == null) {
            Logger2.log("Deeplink: link before the SDK was started");
            return null;
        }
        return new IntentData.CommonData(gameId, "webLogin", config);
    }
}
