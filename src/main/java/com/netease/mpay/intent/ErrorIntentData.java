package com.netease.mpay.intent;

import android.app.Activity;

/**
 * A screen failed with a message. A screen that needs a reload stays open for another try;
 * otherwise the error should return to the screen that opened it.
 */
public class ErrorIntentData extends ActivityResultData {
    public final String message;
    public final boolean needReload;
    public final boolean shouldReturn;

    public ErrorIntentData(String message) {
        this(message, false);
    }

    public ErrorIntentData(String message, boolean needReload) {
        this.message = message;
        this.needReload = needReload;
        this.shouldReturn = !needReload;
    }

    @Override
    public int getResultCode() {
        return Activity.RESULT_CANCELED;
    }
}
