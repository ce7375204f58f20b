package com.netease.ntsharesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

/**
 * A share plug-in. ShareMgr creates it, sets its shareEndListener and then calls initSdk. Its settings
 * (app_id, app_key, app_url) are the application's meta-data named "ntsharesdk.PLATFORM.KEY".
 */
public abstract class Platform {
    private static final String TAG = "ntsharesdk";

    protected Context myCtx;
    protected OnShareEndListener shareEndListener;
    private final HashMap<String, ShareArgs> transactions = new HashMap<>();

    public Platform(Context context) {
        myCtx = context;
    }

    protected abstract void initSdk();

    protected abstract Object genMessage(ShareArgs args);

    public abstract void share(ShareArgs args);

    public abstract Boolean checkArgs(ShareArgs args);

    /** Takes the platform app's reply to a share that pushShareTranscation recorded. */
    public abstract void handleResponse(Object response);

    public abstract void handleIntent(Intent intent);

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected abstract String getPlatformName();

    public abstract Object getAPIInst();

    public abstract void updateApi(String appid);

    protected String getConfig(String key) {
        try {
            ApplicationInfo ai = myCtx.getPackageManager().getApplicationInfo(myCtx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                return null;
            }
            Object value = ai.metaData.get("ntsharesdk." + getPlatformName() + "." + key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected void dLog(String msg) {
        Log.d(TAG, getPlatformName() + ": " + msg);
    }

    protected void pushShareTranscation(String transaction, ShareArgs args) {
        synchronized (transactions) {
            transactions.put(transaction, args);
        }
    }

    /** The share recorded under this transaction, removed; null when none is waiting. */
    protected ShareArgs popShareTransaction(String transaction) {
        synchronized (transactions) {
            return transactions.remove(transaction);
        }
    }
}
