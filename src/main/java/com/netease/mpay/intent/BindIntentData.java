package com.netease.mpay.intent;

import android.content.Intent;

/**
 * Binding the guest account to a login channel: whether the screen shows its own authorisation
 * step.
 */
public class BindIntentData extends LoginIntent2 {
    public boolean showAuthUi;

    public BindIntentData(LoginIntent2 login, boolean showAuthUi) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.showAuthUi = showAuthUi;
    }

    public BindIntentData(Intent intent) {
        super(intent);
    }
}
