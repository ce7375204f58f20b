package com.netease.ntsharesdk;

/**
 * Receives the end of a share. code: 0 success, 1 cancel, 2 fail, 3 app not installed; args carries the
 * failure message.
 */
public interface OnShareEndListener {
    void onShareEnd(String platform, int code, ShareArgs args);
}
