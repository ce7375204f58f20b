package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.CredentialLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;

/**
 * Type 14 login with the verify token of the mobile check and the SMS code typed (null once a
 * captcha dialog has confirmed the login instead).
 */
public class CaptchaLoginTask extends CredentialLoginTask {
    private final String token;
    private String ticket;

    public CaptchaLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String token,
                            String code, LoginCallback callback) {
        super(activity, gameId, channel, options, null, token, code, callback);
        this.token = token;
    }

    /**
     * The ticket of the SMS the player sent up from the captcha dialog: the login goes on with it
     * in the typed code's place.
     */
    public CaptchaLoginTask setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) {
        if (ticket == null) {
            return super.buildLoginRequest(loginContext);
        }
        return new CredentialLoginRequest(loginContext.device.id, channel, null, token, ticket,
                loginContext.storage.getDeviceStore().getDeviceInfo(activity));
    }
}
