// Stand-in for the YiDun one-pass login SDK's listener of a carrier token.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String ydToken, String accessToken);

    void onGetTokenError(String ydToken, int code, String msg);
}
