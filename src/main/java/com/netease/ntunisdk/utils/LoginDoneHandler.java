/*
 * Intercepts login results. replaceLoginDoneListener reads the listener currently set on SdkMgr
 * through reflection and installs a LoginDoneRelay in its place. Each loginDone then posts a
 * LoginDoneNotifier to the main thread for everything in loginDoneListeners, and also calls the
 * old listener directly.
 */
package com.netease.ntunisdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.Field;
import java.util.HashSet;

public final class LoginDoneHandler {

    /**
     * Raw, unsynchronised set that LoginDoneNotifier iterates on the main thread. Entries must be
     * OnLoginDoneListener, or the notifier's cast fails.
     */
    public static final HashSet loginDoneListeners = new HashSet();

    public static void replaceLoginDoneListener() {
        try {
            Field loginListenerField = SdkBase.class.getDeclaredField("loginListener");
            loginListenerField.setAccessible(true);
            OnLoginDoneListener loginListener = (OnLoginDoneListener) loginListenerField.get(SdkMgr.getInst());
            // The relay type marks a wrapper that is already installed, so repeated calls do not
            // wrap the relay inside another relay.
            if (loginListener instanceof LoginDoneRelay) {
                UniSdkUtils.d("LoginDoneHandler", "replaceLoginDoneListener: already replaced");
                return;
            }
            // The stored LOGIN_CALLER_THREAD value, or 1 when unset, is passed unchanged to
            // setLoginListener.
            int callerThread = SdkMgr.getInst().getPropInt("LOGIN_CALLER_THREAD", 1);
            SdkMgr.getInst().setLoginListener(new LoginDoneRelay() {
                @Override
                public final void loginDone(int code) {
                    UniSdkUtils.d("LoginDoneHandler", "loginDone: code:" + code);
                    // The listeners in the set run later on the main thread, while the old
                    // listener below runs at once on the thread delivering loginDone.
                    new Handler(Looper.getMainLooper()).post(new LoginDoneNotifier(code));
                    OnLoginDoneListener listener = loginListener;
                    if (listener != null) {
                        listener.loginDone(code);
                    }
                }
            }, callerThread);

        } catch (NoSuchFieldException e) {
            UniSdkUtils.d("LoginDoneHandler", "replaceLoginDoneListener: NoSuchFieldException");
        } catch (IllegalAccessException e) {
            UniSdkUtils.d("LoginDoneHandler", "replaceLoginDoneListener: IllegalAccessException");
        }
    }
}
