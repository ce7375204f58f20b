/*
 * Handles SMS send errors for the account login page. The verify token goes to the base callback.
 * On error, the login args return an error result before the reason is toasted.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.task.SmsSendTask;

class SmsSendTaskCallback extends SmsSendTask.BaseCallback {

    final AccountLoginCallback parent;

    public SmsSendTaskCallback(AccountLoginCallback parent, String verifyToken) {
        super(verifyToken);
        this.parent = parent;
    }

    @Override
    public void onError(String reason) {
        parent.owner.getLoginArgs().returnResult(parent.owner.activity, new ErrorIntentHandler());
        parent.owner.showToast(reason);
    }
}
