package com.netease.mpay;

/**
 * How a payment ended, as handed to the game with the result code (0 success, 1 channel or order
 * error, 2 unknown, 3 logout, 4 cancel).
 */
public enum PaymentResult {
    SUCCESS(0, "success"),
    ORDER_ERROR(1, "order error"),
    PAY_CHANNEL_ERROR(1, "pay channel error"),
    PAY_CHANNEL_UNKNOWN(2, "pay channel unknown"),
    USER_LOGOUT(3, "user logout"),
    USER_CANCEL(4, "user cancel");

    private final int code;
    private final String message;

    PaymentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
