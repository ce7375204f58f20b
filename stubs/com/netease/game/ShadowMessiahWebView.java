// Stand-in for the game engine's native methods of com.netease.messiah.MessiahWebView, as a Robolectric shadow.
package com.netease.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Under Robolectric the engine's library is absent; these take the native methods' place. */
@Implements(className = "com.netease.messiah.MessiahWebView")
public class ShadowMessiahWebView {

    @Implementation
    protected static void NativeRegisterClass() {
    }

    /** The game lets every page load. */
    @Implementation
    protected static boolean shouldStartLoading(int tag, String url) {
        System.out.println("[game] MessiahWebView.shouldStartLoading " + tag + " " + url);
        return true;
    }

    @Implementation
    protected static void onJsCallback(int tag, String data) {
        System.out.println("[game] MessiahWebView.onJsCallback " + tag + " " + data);
    }

    @Implementation
    protected static void didFinishLoading(int tag, String url) {
        System.out.println("[game] MessiahWebView.didFinishLoading " + tag + " " + url);
    }

    @Implementation
    protected static void didFailLoading(int tag, String url) {
        System.out.println("[game] MessiahWebView.didFailLoading " + tag + " " + url);
    }

    @Implementation
    protected static void onTouch(int type, float x, float y) {
        System.out.println("[game] MessiahWebView.onTouch " + type + " " + x + " " + y);
    }
}
