package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.AuthenticationCallback;

/**
 * What the network test screen is opened with: the login's callback, told of a failed login when
 * the user leaves the test.
 */
public class NetTestIntent extends IntentData {
    public AuthenticationCallback callback;

    public NetTestIntent(CommonData commonData, AuthenticationCallback callback) {
        super(commonData);
        this.callback = callback;
    }

    public NetTestIntent(Intent intent) {
        super(intent);
    }
}
