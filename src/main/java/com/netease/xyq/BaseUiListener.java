package com.netease.xyq;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Listens to a QQ / QZone share; the game gets no result of it, so each outcome is logged.
 */
public class BaseUiListener implements IUiListener {
    private static final String TAG = "xyqmobile";

    @Override
    public void onComplete(Object response) {
        Log.d(TAG, "qq share complete: " + response);
    }

    @Override
    public void onError(UiError e) {
        Log.d(TAG, "qq share error: " + e.errorCode + " " + e.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "qq share cancelled");
    }
}
