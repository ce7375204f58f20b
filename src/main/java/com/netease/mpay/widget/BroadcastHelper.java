package com.netease.mpay.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The login page's name for BroadcastUtils' keyed receivers and its account-deletion broadcast
 * (same receivers, same extras).
 */
public class BroadcastHelper {
    /** The deletion state of an account as a deletion broadcast carries it. */
    public static class DeleteStatus {
        public final boolean inDeletion;
        public final boolean deleted;

        DeleteStatus(boolean inDeletion, boolean deleted) {
            this.inDeletion = inDeletion;
            this.deleted = deleted;
        }
    }

    /** A receiver already kept under the key is removed first. */
    public static void register(Context context, String key, String action, BroadcastReceiver receiver) {
        BroadcastUtils.registerReceiver2(context, key, action, receiver);
    }

    public static void unregister(Context context, String key) {
        BroadcastUtils.unregisterReceiver2(context, key);
    }

    public static DeleteStatus parseDeleteStatus(Intent intent) {
        BroadcastUtils.AccountDeleteInfo info = BroadcastUtils.parseAccountDeleteStatus(intent);
        return new DeleteStatus(info.isInDeletion, info.isDeleted);
    }
}
