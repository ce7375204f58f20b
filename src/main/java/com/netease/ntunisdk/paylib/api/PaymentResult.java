package com.netease.ntunisdk.paylib.api;

/**
 * 支付成功结果。code 0 表示已支付，1 表示已跳转支付但结果待确认（如从浏览器返回）。
 */
public class PaymentResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_SUCCESS_PENDING = 1;

    private final int code;
    private final String message;

    private PaymentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PaymentResult paymentSuccess(String message) {
        return new PaymentResult(CODE_SUCCESS, message);
    }

    public static PaymentResult paymentSuccessPending(String message) {
        return new PaymentResult(CODE_SUCCESS_PENDING, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
