package com.netease.ntunisdk.base.utils;

/**
 * Gets the body of a fetched URL, or null when it could not be fetched.
 */
public interface WgetDoneCallback {
    void ProcessResult(String resStr);
}
