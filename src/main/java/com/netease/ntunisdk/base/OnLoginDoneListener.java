package com.netease.ntunisdk.base;

/**
 * Told the result of a login; code 0 is success.
 */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
