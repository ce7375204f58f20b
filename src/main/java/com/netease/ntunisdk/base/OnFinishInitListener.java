package com.netease.ntunisdk.base;

/**
 * Told once the SDK has initialised; code 0 is success.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
