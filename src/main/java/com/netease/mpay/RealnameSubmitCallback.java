/*
 * Receives the outcome of an account login made with a stored record and routes it through
 * ActivityTracker. Success goes to handleLoginResponse. An error first invalidates the stored
 * account, then goes to handleLoginError. A LoginAgainPrompt built from this callback serves as
 * the fallback for errors the tracker leaves unhandled, so a retry reuses the same api and request
 * code.
 */
package com.netease.mpay;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.core.TaskCallback;

class RealnameSubmitCallback implements AccountLoginTask2.LoginCallback {

    final MpayApi api;
    final AccountRecord record;
    final Integer requestCode;
    final AccountStorage storage;
    final LoginIntent2 loginIntent;

    public RealnameSubmitCallback(MpayApi api, AccountRecord record, Integer requestCode, AccountStorage storage) {
        this.api = api;
        this.record = record;
        this.requestCode = requestCode;
        this.storage = storage;

        // The login intent is built once here from the api's game id, user id, channel and auth
        // callback plus the record's uid. record must therefore be non-null, and the same intent
        // serves both outcomes.
        loginIntent = new LoginIntent2(new IntentData.CommonData(api.gameId, api.userId, api.channel),
                api.authCallback, this.record.uid, false);
    }

    @Override
    public void onSuccess(String savedAccountToken, LoginResponse response) {
        ActivityTracker.getInstance().handleLoginResponse(api.activity, loginIntent,
                savedAccountToken, response, new ActivityLauncher.LaunchOptions(true), requestCode, null);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String reason) {
        storage.accounts().invalidate(record.uid, api.userId);
        // The reason string becomes the alert message if the tracker leaves this error to the
        // LoginAgainPrompt.
        ActivityTracker.getInstance().handleLoginError(api.activity, loginIntent,
                error, record, new ActivityLauncher.LaunchOptions(true), requestCode, new LoginAgainPrompt(this, reason));
    }
}
