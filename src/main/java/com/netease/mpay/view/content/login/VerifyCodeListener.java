package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.MobileSmsView;

/**
 * Drives the login page's SMS code input: sends the code on request and takes the typed code.
 */
public interface VerifyCodeListener {
    void onCodeInput(String code);

    void onSendCode(MobileSmsView.VerifyCallback callback);
}
