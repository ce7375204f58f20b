package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.AuthenticationCallback;

/**
 * What the user center is opened with: the game's callback for logouts and logins started there.
 */
public class UserCenterIntentData extends IntentData {
    public AuthenticationCallback callback;

    public UserCenterIntentData(CommonData commonData, AuthenticationCallback callback) {
        super(commonData);
        this.callback = callback;
    }

    public UserCenterIntentData(Intent intent) {
        super(intent);
    }
}
