package com.netease.mpay;

public interface CheckAuthValidCallback {
    /** code: 1 no stored token, 4 unsupported type, 5 another account, 7 not authenticated, 8 channel not initialized. */
    void isAuthValid(int code, boolean valid);
}
