package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A typed result that a screen of the SDK hands back to the screen that opened it. The result
 * Intent carries a key to the object, kept in this process until from() reads it back.
 */
public class ActivityResultData {
    private static final String EXTRA_KEY = "com.netease.mpay.intent.ActivityResultData";
    private static final Map<String, ActivityResultData> PENDING = new HashMap<>();

    public int getResultCode() {
        return Activity.RESULT_OK;
    }

    public Intent getIntent() {
        String key = UUID.randomUUID().toString();
        synchronized (PENDING) {
            PENDING.put(key, this);
        }
        return new Intent().putExtra(EXTRA_KEY, key);
    }

    /**
     * Sets this as the activity's result and finishes it.
     */
    public void sendResult(Activity activity) {
        activity.setResult(getResultCode(), getIntent());
        activity.finish();
    }

    /**
     * The result an activity returned; a result without one (the system back key) is a BackEvent.
     */
    public static ActivityResultData from(int resultCode, Intent data) {
        ActivityResultData result = null;
        if (data != null && data.hasExtra(EXTRA_KEY)) {
            synchronized (PENDING) {
                result = PENDING.remove(data.getStringExtra(EXTRA_KEY));
            }
        }
        return result != null ? result : new BackEvent();
    }
}
