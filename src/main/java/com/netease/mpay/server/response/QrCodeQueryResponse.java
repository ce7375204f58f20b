package com.netease.mpay.server.response;

/**
 * The state of a login QR code; loginInfo is set once the code was confirmed (status 2).
 */
public class QrCodeQueryResponse {
    public int status;
    public LoginInfo loginInfo;

    public static class LoginInfo {
        public final String code;
        public final int srcClientType;
        public final String loginChannel;

        public LoginInfo(String code, int srcClientType, String loginChannel) {
            this.code = code;
            this.srcClientType = srcClientType;
            this.loginChannel = loginChannel;
        }
    }
}
