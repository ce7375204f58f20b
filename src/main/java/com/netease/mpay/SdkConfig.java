package com.netease.mpay;

/**
 * The SDK-wide settings of the running game, one instance per process (AppConfig.sdkConfig).
 */
public class SdkConfig implements LoginCallback {
    private static final SdkConfig instance = new SdkConfig();

    /**
     * The logins the login screen offers when it is opened for a user ticket: every type but the
     * account (1), mobile (7), DaShen (24) and OAuth (25) ones (AppConfig.forcePlatforms).
     */
    public static final int[] USER_TICKET_LOGIN_TYPES = {2, 3, 4, 5, 9, 10, 14, 17, 18, 19, 21, 22, 23, 29, 30, 31};

    /**
     * The logins the login screen offers when another device's code was scanned: every type but
     * the QR code login (AppConfig.defaultPlatforms).
     */
    public static final int[] SCAN_CODE_LOGIN_TYPES = {1, 2, 3, 4, 5, 7, 9, 10, 14, 18, 19, 21, 22, 23, 24, 25, 29, 30, 31};

    private String gameId;

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getGameId() {
        return gameId;
    }

    /** No per-screen setting in this version. */
    @Override
    public void apply(android.app.Activity activity) {
    }

    /** No per-sign-in setting in this version. */
    @Override
    public void onAuthFinish(android.app.Activity activity) {
    }
}
