package com.netease.mpay.aas.origin;

/**
 * Result of a role check: isError with the server's code and the status that says what to show.
 */
public interface CheckCallback {
    void onCheckResult(boolean isError, int code, int status, String message);
}
