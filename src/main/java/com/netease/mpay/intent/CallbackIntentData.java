package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.task.AccountLoginTask2;

import java.util.Collections;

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

    /** A screen's auth code goes to the callback as its "code"; any other result is a failure. */
    @Override
    public ActivityResultData buildResult(Activity activity, ActivityResultData result) {
        if (credentialsCallback != null && result instanceof AuthCodeResult) {
            credentialsCallback.onSuccess(Collections.singletonMap("code", ((AuthCodeResult) result).code));
        } else if (credentialsCallback != null) {
            credentialsCallback.onFail(GetCredentialsErrCode.UNKNOWN_ERR);
        }
        return result;
    }

    /** A credentials fetch binds no guest account: the login options are the plain ones. */
    public AccountLoginTask2.LoginOptions getLoginParams() {
        return new AccountLoginTask2.LoginOptions();
    }
}
