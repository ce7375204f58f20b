package com.netease.mpay.realname;

/** Outcome of a face verification: the token on success, an mpay error code, or the detector's own code. */
public interface FaceVerifyCallback {
    void onSuccess(String token);

    void onFailure(int code, String msg);

    void onFaceDetectError(String token, int faceDetectCode, String message);
}
