package com.netease.ntunisdk.base;

/**
 * Told whether a share went through; the SDK's message is in the property NT_CALLBACK_MESSAGE.
 */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
