package com.netease.mpay.server.response;

/**
 * One login channel of a game's login config, keyed by its login type: whether it may be used and
 * shown, whether a guest may bind to it, whether its accounts may log in by their mobile (or must,
 * when a login calls for it), whether one-pass login is on, and the web page it logs in on (none
 * for a native login).
 */
public class AccountInfo2 {
    public final int loginType;
    public boolean enabled;
    public boolean visible;
    public boolean bindEnabled;
    public boolean mobileEnabled;
    public boolean needMobile;
    public boolean fastLoginEnabled;
    public String webLoginUrl;

    public AccountInfo2(int loginType) {
        this.loginType = loginType;
    }
}
