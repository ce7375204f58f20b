// Stand-in for the GL face detection SDK's callback types.
package com.netease.glfacedetect.utils;

public class GLFaceDetectProfile {
    public interface FaceDetectResultCallBack {
        void onResult(int ret, boolean pass, String message);
    }
}
