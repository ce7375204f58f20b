package com.netease.ntunisdk.base;

/**
 * Told the result of a logout; code 0 is success.
 */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
