package com.netease.mpay;

/**
 * The SDK-wide settings of the running game, one instance per process (AppConfig.sdkConfig).
 */
public class SdkConfig implements LoginCallback {
    private static final SdkConfig instance = new SdkConfig();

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
