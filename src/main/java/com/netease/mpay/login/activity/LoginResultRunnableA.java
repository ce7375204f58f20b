/*
 * Wraps a MobileCheckCallback and a LoginResponseC in a Runnable, so delivering the result waits
 * until something runs it; the selector fixed at construction picks success or failure.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseC;

public final class LoginResultRunnableA implements Runnable {
    public final int selector;
    public final MobileCheckHelper.Callbacks.MobileCheckCallback target;
    public final LoginResponseC response;

    public LoginResultRunnableA(MobileCheckHelper.Callbacks.MobileCheckCallback target, LoginResponseC response, int selector) {
        this.selector = selector;
        this.target = target;
        this.response = response;
    }

    @Override
    public final void run() {
        // Only selector 0 reports success; every other value, for example 1 or -1, reports failure
        // with the same response object.
        switch (selector) {
            case 0:
                MobileCheckHelper.Callbacks.MobileCheckCallback.dispatchSuccess(target, response);
                break;
            default:
                MobileCheckHelper.Callbacks.MobileCheckCallback.dispatchFailure(target, response);
                break;
        }
    }
}
