package com.netease.mpay.intent;

import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.GuestRecoverHandler;

/**
 * What the guest-recover screen is opened with: the guest backup's uri that must be writable, and
 * the callback told whether it is.
 */
public class GuestRecoverIntentData extends IntentData {
    public Uri uri;
    public GuestRecoverHandler.ResultCallback2 callback;

    public GuestRecoverIntentData(CommonData commonData, Uri uri, GuestRecoverHandler.ResultCallback2 callback) {
        super(commonData);
        this.uri = uri;
        this.callback = callback;
    }

    public GuestRecoverIntentData(Intent intent) {
        super(intent);
    }
}
