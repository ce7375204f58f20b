// Stand-in for the game engine's native methods of com.netease.messiah.XyqmEditText, as a Robolectric shadow.
package com.netease.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Under Robolectric the engine's library is absent; these take the native methods' place. */
@Implements(className = "com.netease.messiah.XyqmEditText")
public class ShadowXyqmEditText {

    @Implementation
    protected static void NativeRegisterClass() {
    }

    @Implementation
    protected static void OnInputFinish(String text, boolean valid) {
        System.out.println("[game] XyqmEditText.OnInputFinish " + text + " " + valid);
    }

    @Implementation
    protected static void OnHeightChanged(float height, boolean finished) {
        System.out.println("[game] XyqmEditText.OnHeightChanged " + height + " " + finished);
    }

    @Implementation
    protected static void OnInputFinishWithCode(int finishCode) {
        System.out.println("[game] XyqmEditText.OnInputFinishWithCode " + finishCode);
    }

    @Implementation
    protected static void OnTextChanged(String text) {
        System.out.println("[game] XyqmEditText.OnTextChanged " + text);
    }

    @Implementation
    protected static void OnKeyboardShow(int width, int height, int status) {
        System.out.println("[game] XyqmEditText.OnKeyboardShow " + width + " " + height + " " + status);
    }
}
