// Stand-in for the GL face detection SDK (face verification with the front camera).
package com.netease.glfacedetect;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;

/**
 * Face detection needs the camera and the detection service, neither of which is here: a start does not
 * pass, unless the harness said the person's face passes ({@link #facePasses}) for the next detection.
 */
public class GLFaceDetectSDK {
    private static final int RET_PASSED = 0;
    private static final int RET_NOT_INITIALIZED = -1;
    private static final int RET_NO_TOKEN = -2;
    private static final int RET_NOT_AVAILABLE = -3;
    private static boolean initialized;
    private static boolean passes;

    /** The person in front of the camera passes the next face detection. */
    public static String facePasses() {
        passes = true;
        return "passes";
    }

    public static void init(Activity activity) {
        initialized = activity != null;
    }

    public static void start(Activity activity, FaceDetectData data, final GLFaceDetectProfile.FaceDetectResultCallBack callBack,
            int mode) {
        final int ret;
        final String message;
        if (!initialized) {
            ret = RET_NOT_INITIALIZED;
            message = "not initialized";
        } else if (data == null || TextUtils.isEmpty(data.getToken())) {
            ret = RET_NO_TOKEN;
            message = "token is empty";
        } else if (passes) {
            ret = RET_PASSED;
            message = "passed";
        } else {
            ret = RET_NOT_AVAILABLE;
            message = "face detection is not available on this device";
        }
        final boolean passed = ret == RET_PASSED;
        passes = passes && !passed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(ret, passed, message);
            }
        });
    }
}
