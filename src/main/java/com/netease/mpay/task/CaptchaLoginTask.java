package com.netease.mpay.task;

import android.app.Activity;

/**
 * Type 14 login with the verify token of the mobile check and the SMS code typed (null once a
 * captcha dialog has confirmed the login instead).
 */
public class CaptchaLoginTask extends CredentialLoginTask {

    public CaptchaLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String token,
                            String code, LoginCallback callback) {
        super(activity, gameId, channel, options, null, token, code, callback);
    }
}
