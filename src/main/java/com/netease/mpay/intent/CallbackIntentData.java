package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.task.AccountLoginTask2;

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

    /** A credentials fetch binds no guest account: the login options are the plain ones. */
    public AccountLoginTask2.LoginOptions getLoginParams() {
        return new AccountLoginTask2.LoginOptions();
    }
}
