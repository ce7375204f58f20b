package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.SetRealnameCallback;

/**
 * What a realname screen is opened with: the game's callback for the outcome, whether the player
 * may skip the form (realnameFlag) and the message the form shows.
 */
public class LoginIntentBuilder extends IntentData {
    public SetRealnameCallback callback;
    public boolean realnameFlag;
    public String realnameMessage;

    public LoginIntentBuilder(boolean realnameFlag, String realnameMessage, CommonData commonData, SetRealnameCallback callback) {
        super(commonData);
        this.realnameFlag = realnameFlag;
        this.realnameMessage = realnameMessage;
        this.callback = callback;
    }

    public LoginIntentBuilder(CommonData commonData, SetRealnameCallback callback) {
        super(commonData);
        this.callback = callback;
    }

    public LoginIntentBuilder(Intent intent) {
        super(intent);
    }
}
