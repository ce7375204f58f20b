package com.netease.mpay;

/**
 * The game's settings for the SDK's screens. mScreenOrientation: 1 the other orientation than the
 * game's resources give, 2 landscape, 3 sensor landscape, 4 reverse landscape, else portrait.
 */
public class MpayConfig {
    private static UserProtocolCallback userProtocolCallback;

    public int mScreenOrientation;

    public static UserProtocolCallback getUserProtocolCallback() {
        return userProtocolCallback;
    }
}
