/*
 * Adapts a login view action into one of two Mobile2LoginCallback dispatchers, chosen by an int
 * fixed at construction; the target and response are passed through untouched.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.LoginResponseB;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.login.LoginViewCallback;

public final class LoginCallbackAdapter implements LoginViewCallback {
    public final int selector;
    public final TaskCallback target;
    public final LoginResponseB response;

    public LoginCallbackAdapter(TaskCallback target, LoginResponseB response, int selector) {
        this.selector = selector;
        this.target = target;
        this.response = response;
    }

    @Override
    public final void onAction() {
        // Selector 0 goes to the MobileCheckHelper dispatcher and any other value, such as 1, goes
        // to MobileLoginHelper. The target must be of the matching callback type, or the cast
        // throws ClassCastException.
        switch (selector) {
            case 0:
                MobileCheckHelper.Callbacks.Mobile2LoginCallback.dispatchLoginCallback((MobileCheckHelper.Callbacks.Mobile2LoginCallback) target, response);
                break;
            default:
                MobileLoginHelper.Callbacks.Mobile2LoginCallback.dispatchLoginCallback((MobileLoginHelper.Callbacks.Mobile2LoginCallback) target, response);
                break;
        }
    }
}
