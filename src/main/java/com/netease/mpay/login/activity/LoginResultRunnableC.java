/*
 * Wraps a MobileLoginHelper MobileLoginCallback and a LoginResponseC in a Runnable, so the result
 * is dispatched only when it runs, with the construction-time selector choosing success or
 * failure.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseC;

public final class LoginResultRunnableC implements Runnable {
    public final int selector;
    public final MobileLoginHelper.Callbacks.MobileLoginCallback target;
    public final LoginResponseC response;

    public LoginResultRunnableC(MobileLoginHelper.Callbacks.MobileLoginCallback target, LoginResponseC response, int selector) {
        this.selector = selector;
        this.target = target;
        this.response = response;
    }

    @Override
    public final void run() {
        // Only 0 reaches dispatchSuccess; 1, -1 or any other int reaches dispatchFailure with the
        // unchanged response.
        switch (selector) {
            case 0:
                MobileLoginHelper.Callbacks.MobileLoginCallback.dispatchSuccess(target, response);
                break;
            default:
                MobileLoginHelper.Callbacks.MobileLoginCallback.dispatchFailure(target, response);
                break;
        }
    }
}
