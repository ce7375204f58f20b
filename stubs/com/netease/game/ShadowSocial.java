// Stand-in for the game engine's native methods of com.netease.messiah.Social, as a Robolectric shadow.
package com.netease.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Under Robolectric the engine's library is absent; these take the native methods' place. */
@Implements(className = "com.netease.messiah.Social")
public class ShadowSocial {

    @Implementation
    protected static void NativeRegisterClass() {
    }

    @Implementation
    protected static void NativeOnShareEnd(int app_type, int err_code, String message) {
        System.out.println("[game] Social.NativeOnShareEnd " + app_type + " " + err_code + " " + message);
    }
}
