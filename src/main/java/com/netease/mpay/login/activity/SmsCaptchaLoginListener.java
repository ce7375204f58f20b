/*
 * Forwards the result of the follow-up activity started after a successful SMS login back to the
 * owning SmsCaptchaActivity. It walks the chain verify callback, then captcha callback, then
 * owner, so the owner treats it like any other activity result.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.intent.ActivityResultData;

class SmsCaptchaLoginListener implements ActivityTracker.ActivityResultListener {

    final SmsCaptchaVerifyCallback verifyCallback;

    public SmsCaptchaLoginListener(SmsCaptchaVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData result) {
        verifyCallback.callback.owner.onActivityResult(requestCode, resultCode, data, result);
    }
}
