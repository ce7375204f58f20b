package com.netease.mpay.intent;

import android.app.Activity;

/**
 * The user went back from a screen without a result.
 */
public class BackEvent extends ActivityResultData {

    @Override
    public int getResultCode() {
        return Activity.RESULT_CANCELED;
    }
}
