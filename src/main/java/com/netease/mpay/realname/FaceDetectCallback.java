package com.netease.mpay.realname;

/** A face verification callback whose detector outcome arrives as onResult(livenessId, code, message). */
public interface FaceDetectCallback extends FaceVerifyCallback {
    void onResult(String liveNessId, int errorCode, String faceVerifyMsg);

    @Override
    default void onFaceDetectError(String token, int faceDetectCode, String message) {
        onResult(token, faceDetectCode, message);
    }
}
