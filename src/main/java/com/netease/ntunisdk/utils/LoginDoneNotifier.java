/*
 * Runnable that, when run, delivers one login result code to every listener in
 * LoginDoneHandler.loginDoneListeners, in the set's iteration order.
 */
package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.base.OnLoginDoneListener;

import java.util.Iterator;

public final class LoginDoneNotifier implements Runnable {

    public final int code;

    public LoginDoneNotifier(int code) {
        this.code = code;
    }

    @Override
    public final void run() {
        Iterator iterator = LoginDoneHandler.loginDoneListeners.iterator();

        while (iterator.hasNext()) {
            ((OnLoginDoneListener) iterator.next()).loginDone(this.code);
        }
    }
}
