package com.netease.mpay.intent;

/**
 * The carrier's one-pass login that a login screen may offer: the masked mobile number the carrier
 * gave, the carrier (the key of its protocol link), and whether to log in at once.
 */
public class ExtraOnePass {
    public final String mobile;
    public final String operator;
    public final boolean autoLogin;

    public ExtraOnePass(String mobile, String operator, boolean autoLogin) {
        this.mobile = mobile;
        this.operator = operator;
        this.autoLogin = autoLogin;
    }
}
