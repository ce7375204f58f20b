package com.netease.mpay.login.restore;

import com.netease.mpay.server.response.LoginResponse;

/**
 * The outcome of a guest recovery: the recovered login, or a failure code (-1 not supported,
 * -4 cancelled, -5 with a message to show, -6 no guest found) and its message.
 */
public interface RestoreCallback {
    void onRestored(String channelUid, LoginResponse loginResponse);

    void onFailure(int errCode, String errMsg);
}
