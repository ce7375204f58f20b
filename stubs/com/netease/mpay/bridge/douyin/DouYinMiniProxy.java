// Stand-in for the Douyin mini-game proxy of the cloud-game bridge (the game running inside Douyin's mini-game host).
package com.netease.mpay.bridge.douyin;

import com.netease.mpay.bridge.MPayBridge;

/** The mini-game host is the bridge's cloud mode, as for the Douyin proxy. */
public class DouYinMiniProxy {
    private static final DouYinMiniProxy INSTANCE = new DouYinMiniProxy();

    public static DouYinMiniProxy getInst() {
        return INSTANCE;
    }

    public boolean isCloud() {
        return MPayBridge.getInstance().isCloudMode();
    }
}
