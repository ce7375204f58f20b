package com.netease.mpay.intent;

/**
 * How a sign (auto-renew) payment screen ended.
 */
public class SignPayResultPage extends ActivityResultData {

    public enum ResultType {
        SUCCESS,
        FAILURE,
        UNKNOWN
    }

    public final ResultType resultType;

    public SignPayResultPage(ResultType resultType) {
        this.resultType = resultType;
    }
}
