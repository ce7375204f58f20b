// Stand-in for the GL identify SDK (a face check of the account holder through its server).
package com.netease.gl.glidentify;

import android.content.Context;
import android.util.Log;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

/** The face check cannot run here: every check ends unpassed, code 1 before init, else code 2. */
public class GLIdentifySdk {
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_UNAVAILABLE = 2;

    private static boolean initialized;
    private static boolean log;

    public static void init(Context context) {
        initialized = true;
    }

    public static void enableLog() {
        log = true;
    }

    public static void startIdentify(Context context, IdentifyData data,
            GLIdentifyProfile.IdentifyResultCallBack callback, int flags) {
        if (log) {
            Log.d("GLIdentifySdk", "identify " + data.account + " from " + data.source);
        }
        callback.onResult(initialized ? ERROR_UNAVAILABLE : ERROR_NOT_INITIALIZED, false);
    }
}
