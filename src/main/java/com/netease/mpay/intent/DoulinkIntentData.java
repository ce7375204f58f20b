package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.callback.AuthCallback;

/**
 * An authorisation that another app asked for by deep link: the callback that hears how it ended,
 * and what it gets on success.
 */
public class DoulinkIntentData extends IntentData {
    public AuthCallback authCallback;
    public String authResult;

    public DoulinkIntentData(CommonData commonData, AuthCallback authCallback, String authResult) {
        super(commonData);
        this.authCallback = authCallback;
        this.authResult = authResult;
    }

    public DoulinkIntentData(Intent intent) {
        super(intent);
    }
}
