/*
 * Wraps a MobileCheckHelper Mobile2LoginCallback and a LoginResponseB in a Runnable, so the result
 * is delivered only when it is run; the selector chooses the success or failure dispatcher.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseB;

public final class LoginResultRunnableB implements Runnable {
    public final int selector;
    public final MobileCheckHelper.Callbacks.Mobile2LoginCallback target;
    public final LoginResponseB response;

    public LoginResultRunnableB(MobileCheckHelper.Callbacks.Mobile2LoginCallback target, LoginResponseB response, int selector) {
        this.selector = selector;
        this.target = target;
        this.response = response;
    }

    @Override
    public final void run() {
        // Selector 0 means success; any other value, such as 1, sends the same response to the
        // failure dispatcher instead.
        switch (selector) {
            case 0:
                MobileCheckHelper.Callbacks.Mobile2LoginCallback.dispatchSuccess(target, response);
                break;
            default:
                MobileCheckHelper.Callbacks.Mobile2LoginCallback.dispatchFailure(target, response);
                break;
        }
    }
}
