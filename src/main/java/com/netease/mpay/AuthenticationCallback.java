package com.netease.mpay;

/**
 * The game's callback for logins, logouts and the anti-addiction and realname events that follow
 * them.
 */
public interface AuthenticationCallback {
    void onLoginSuccess(User user);

    /** code 1: the login of loginData failed; 2: the user cancelled (loginData null). */
    void onLoginFailed(int code, String message, LoginData loginData);

    void onLogout(String message, boolean relogin);

    void onCheckResult(boolean networkError, boolean needRealName);

    void onReachAASTimeout();

    void onAASLeftTime(boolean isForceAlert, long leftTime);

    void onRealNameVerified();

    void onDialogFinish();

    void onGuestBindSuccess(User user);

    /** The last login attempt: its login type and whether it used a stored token. */
    class LoginData {
        public int lastLoginType;
        public boolean isTokenLogin;
    }
}
