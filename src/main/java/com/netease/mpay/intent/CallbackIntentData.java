package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.GetCredentialsCallback;

/**
 * What a screen that only fetches an outside app's credentials is opened with: the game's callback
 * for them.
 */
public class CallbackIntentData extends IntentData {
    public GetCredentialsCallback credentialsCallback;

    public CallbackIntentData(CommonData commonData, GetCredentialsCallback credentialsCallback) {
        super(commonData);
        this.credentialsCallback = credentialsCallback;
    }

    public CallbackIntentData(Intent intent) {
        super(intent);
    }
}
