package com.netease.mpay.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.runtime.SdkContext;

/**
 * Runs the flows that links from other apps start (MpayRouteActivity): one at a time, for the game
 * the SDK was started with. DRAFT: needs ActivityTracker, SdkContext and the intent classes of
 * the Doulink, H5-auth and ticket screens in the build.
 */
public class DeeplinkManager {
    private static final DeeplinkManager instance = new DeeplinkManager();

    private boolean processing;
    private boolean switchEnter;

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

    // handleDoulinkAuth(Activity, String uri), handleH5Auth(Activity, String rawData),
    // handleTicketLogin(Activity, TicketLoginData) and startLogin(Activity): see the report.
}
