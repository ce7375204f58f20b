package com.netease.mpay.aas;

import com.netease.mpay.server.AasServer;

import java.io.IOException;

/**
 * The run harness's anti-addiction server: `call AasServe.start` starts the stand-in on this machine
 * and points the SDK's anti-addiction host at it (the setting updateAasMainHost); returns its URL.
 */
public final class AasServe {
    static AasServer running;

    private AasServe() {
    }

    public static String start() throws IOException {
        running = new AasServer().start();
        AASProxy.getInstance().updateAasMainHost(running.getUrl());
        return running.getUrl();
    }

    /** A day's play allowance (seconds) for the user on the harness's server. */
    public static void allow(String sdkUid, long seconds) {
        running.setAllowance(sdkUid, seconds);
    }

    /** Seconds between the timing reports that the server asks for. */
    public static void interval(long seconds) {
        running.setNextInterval(seconds);
    }

    /** The user's real-name status on the server: 0 unverified, 1 adult, 2 minor, 4 exempt. */
    public static void realname(String sdkUid, int status) {
        running.setRealnameStatus(sdkUid, status);
    }
}
