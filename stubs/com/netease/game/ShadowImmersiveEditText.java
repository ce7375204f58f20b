// Stand-in for the game engine's native methods of com.netease.messiah.ImmersiveEditText, as a Robolectric shadow.
package com.netease.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Under Robolectric the engine's library is absent; these take the native methods' place. */
@Implements(className = "com.netease.messiah.ImmersiveEditText")
public class ShadowImmersiveEditText {

    @Implementation
    protected static void NativeRegisterClass() {
    }

    @Implementation
    protected static void OnKeyboardShow(int width, int height, int visible) {
        System.out.println("[game] ImmersiveEditText.OnKeyboardShow " + width + " " + height + " " + visible);
    }

    @Implementation
    protected static void OnHeightChanged(float height, boolean visible) {
        System.out.println("[game] ImmersiveEditText.OnHeightChanged " + height + " " + visible);
    }

    @Implementation
    protected static void OnInputFinish(String text, boolean isSubmit) {
        System.out.println("[game] ImmersiveEditText.OnInputFinish " + text + " " + isSubmit);
    }

    @Implementation
    protected static void OnImmersiveTouchesBegin(long id, float x, float y) {
        System.out.println("[game] ImmersiveEditText.OnImmersiveTouchesBegin " + id + " " + x + " " + y);
    }

    @Implementation
    protected static void OnImmersiveTouchesEnd(long id, float x, float y) {
        System.out.println("[game] ImmersiveEditText.OnImmersiveTouchesEnd " + id + " " + x + " " + y);
    }

    @Implementation
    protected static void OnTextChanged(String text) {
        System.out.println("[game] ImmersiveEditText.OnTextChanged " + text);
    }
}
