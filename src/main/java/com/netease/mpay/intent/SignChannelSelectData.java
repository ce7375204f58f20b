package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.SignMethodsResp;

/**
 * What the sign method selection screen is opened with: the sign methods the server offers.
 */
public class SignChannelSelectData extends IntentData {
    public SignMethodsResp signMethodsResp;

    public SignChannelSelectData(CommonData commonData, SignMethodsResp signMethodsResp) {
        super(commonData);
        this.signMethodsResp = signMethodsResp;
    }

    public SignChannelSelectData(Intent intent) {
        super(intent);
    }
}
