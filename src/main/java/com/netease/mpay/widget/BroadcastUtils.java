/*
 * Sends and receives in-process broadcasts through LocalBroadcastManager and keeps at most one
 * receiver per target name, so registering a target again first unregisters its previous receiver.
 * The two synchronized methods share the registry map. The account-deletion helpers pack and
 * unpack the same three extras, so a sender using notifyAccountDeleteStatusChanged pairs with a
 * receiver calling parseAccountDeleteStatus.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BroadcastUtils {

    /**
     * Maps a caller-chosen target name to the receiver currently registered for it.
     */
    private static final Map<String, BroadcastReceiver> receivers = new ConcurrentHashMap<String, BroadcastReceiver>();

    public static void sendBroadcast2(Context context, String action, Bundle bundle) {
        Logger2.log("RECEIVER_TAG Enter sendBroadcast " + action);
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * With a null context or receiver the call is ignored, and any existing registration for the
     * target stays in place. Each receiver filters on a single action.
     */
    public static synchronized void registerReceiver2(Context context, String target, String action, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            Logger2.log("RECEIVER_TAG Enter registerReceiver " + target + " ignore");
            return;
        }

        Logger2.log("RECEIVER_TAG Enter registerReceiver " + target + " " + receiver.hashCode());
        // Replacing goes through unregisterReceiver2, so the old receiver stops getting broadcasts
        // before the new one is stored.
        if (receivers.containsKey(target)) {
            unregisterReceiver2(context, target);
        }
        receivers.put(target, receiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static synchronized void unregisterReceiver2(Context context, String target) {
        // The entry is removed first, so with a null context the target leaves the map while the
        // manager call is skipped.
        BroadcastReceiver receiver = receivers.remove(target);
        if (context == null || receiver == null) {
            Logger2.log("RECEIVER_TAG Enter unregisterReceiver " + target + " ignore");
            return;
        }

        Logger2.log("RECEIVER_TAG Enter unregisterReceiver " + target + " " + receiver.hashCode());
        // Exceptions from the manager are logged, not thrown.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }


    public static void notifyAccountDeleteStatusChanged(Activity activity, String logoutUid, boolean inDeletion, boolean deleted) {
        Logger2.log("RECEIVER_TAG Enter notifyAccountDeleteStatusChanged " + logoutUid + ", " + inDeletion + ", " + deleted);
        Bundle bundle = new Bundle();
        bundle.putString("logout_uid", logoutUid);
        bundle.putBoolean("is_in_deletion", inDeletion);
        bundle.putBoolean("is_deleted", deleted);
        sendBroadcast2(activity, "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", bundle);
    }

    public static class AccountDeleteInfo {
        public String logoutUid = null;
        public boolean isDeleted = false;
        public boolean isInDeletion = false;
    }

    /**
     * A null intent or absent extras give the defaults: a null uid and both flags false.
     */
    public static AccountDeleteInfo parseAccountDeleteStatus(Intent intent) {
        AccountDeleteInfo info = new AccountDeleteInfo();
        if (intent != null) {
            info.logoutUid = intent.getStringExtra("logout_uid");
            info.isDeleted = intent.getBooleanExtra("is_deleted", false);
            info.isInDeletion = intent.getBooleanExtra("is_in_deletion", false);
        }

        return info;
    }

    /**
     * The bundle carries no extras; bizUrs and token appear only in the log line.
     */
    public static void notifyOpenQRCodeScanner(Activity activity, String bizUrs, String token) {
        Logger2.log("RECEIVER_TAG Enter notifyOpenQRCodeScanner " + bizUrs + ", " + token);
        Bundle bundle = new Bundle();
        sendBroadcast2(activity, "ACTION_OPEN_QRCODE_SCANNER", bundle);
    }
}
