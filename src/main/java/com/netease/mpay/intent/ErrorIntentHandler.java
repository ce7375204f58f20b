package com.netease.mpay.intent;

import android.app.Activity;

/**
 * The screen was closed without a result: the whole flow is cancelled, not just this step.
 */
public class ErrorIntentHandler extends ActivityResultData {

    @Override
    public int getResultCode() {
        return Activity.RESULT_CANCELED;
    }
}
