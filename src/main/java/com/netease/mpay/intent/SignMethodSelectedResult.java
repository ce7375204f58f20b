package com.netease.mpay.intent;

import com.netease.mpay.server.response.SignMethodsResp;

/**
 * The sign method picked on the method selection screen, handed back to the sign screen.
 */
public class SignMethodSelectedResult extends ActivityResultData {
    public final SignMethodsResp.SignMethod signMethod;

    public SignMethodSelectedResult(SignMethodsResp.SignMethod signMethod) {
        this.signMethod = signMethod;
    }
}
