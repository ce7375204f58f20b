package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.ScanCodeInfo;

/**
 * A login that a scanned code asks for on another client: what the code says (source, game, auth
 * type, flags) and the code itself.
 */
public class ScanCodeLoginData extends LoginIntent2 {
    public ScanCodeInfo info;
    public String scanCode;

    public ScanCodeLoginData(LoginIntent2 login, ScanCodeInfo info, String scanCode) {
        super(login.commonData, login.callback, login.userId, login.guestBind);
        this.info = info;
        this.scanCode = scanCode;
    }

    public ScanCodeLoginData(Intent intent) {
        super(intent);
    }
}
