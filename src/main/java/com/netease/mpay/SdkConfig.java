package com.netease.mpay;

/**
 * The SDK-wide settings of the running game, one instance per process (AppConfig.sdkConfig).
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    private String gameId;

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getGameId() {
        return gameId;
    }
}
