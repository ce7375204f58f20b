package com.netease.mpay.server;

/**
 * Error codes of the account server that the client treats alike.
 */
public final class ErrorCodes {
    /** The call did not reach the server, or its reply was no JSON. */
    public static final int NETWORK = -2;
    /** The session or token has expired: the player logs in again. */
    public static final int LOGIN_EXPIRED = 1306;
    /** A QR code shown for login is no longer valid: a new one is fetched. */
    public static final int QR_CODE_EXPIRED = 1481;

    public static boolean isNetworkError(int code) {
        return code == NETWORK;
    }
}
