// Stand-in for the CC voice/live engine (its floating "CC mini" window and native library).
package com.netease.cc.voice;

import android.content.Context;

/** The CC mini window is not available on this device: starting fails and every answer is empty. */
public class CCVoiceEngine {
    private static final int ERROR_UNAVAILABLE = -1;

    public static int StartCCMini(Context context, boolean show) {
        return ERROR_UNAVAILABLE;
    }

    public static void CloseCCMini() {
    }

    public static JNIRetObject GetJsonData() {
        return new JNIRetObject("");
    }

    public static JNIRetObject ControlMini(String target, int action) {
        return new JNIRetObject("");
    }
}
