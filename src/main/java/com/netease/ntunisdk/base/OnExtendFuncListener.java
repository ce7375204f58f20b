package com.netease.ntunisdk.base;

/**
 * Receives the channel's answers to ntExtendFunc, and the calls it makes on its own, as JSON.
 */
public interface OnExtendFuncListener {
    void extendFuncCall(String json);
}
