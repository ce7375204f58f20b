package com.netease.ntunisdk.base.utils;

/**
 * Gets the reply of a queued request: the body (null when there was none) and an error text (null
 * on HTTP 2xx). Answering true asks the queue to send the request once more.
 */
public interface HTTPCallback {
    boolean processResult(String resStr, String errStr);
}
