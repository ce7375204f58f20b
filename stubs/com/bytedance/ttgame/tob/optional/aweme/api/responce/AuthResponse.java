// Stand-in for the ByteDance game SDK's Douyin authorization answer.
package com.bytedance.ttgame.tob.optional.aweme.api.responce;

public class AuthResponse {
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_CANCEL = -2;

    public int errorCode;
    public String errorMsg;
    public String authCode;

    public boolean isSuccess() {
        return errorCode == CODE_SUCCESS;
    }

    public boolean isCancel() {
        return errorCode == CODE_CANCEL;
    }

    @Override
    public String toString() {
        return "AuthResponse{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
