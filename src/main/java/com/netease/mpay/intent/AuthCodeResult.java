package com.netease.mpay.intent;

/**
 * The code or credentials an outside app authorised the user with.
 */
public class AuthCodeResult extends ActivityResultData {
    public final String code;

    public AuthCodeResult(String code) {
        this.code = code;
    }
}
