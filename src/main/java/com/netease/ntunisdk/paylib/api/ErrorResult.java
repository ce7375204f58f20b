package com.netease.ntunisdk.paylib.api;

/**
 * 支付失败结果：code 与 message 表示失败类别，detail 为具体原因。
 */
public class ErrorResult {
    public static final int CODE_USER_CANCELED = 1;
    public static final int CODE_REQUEST_PARAMS_NULL = 2;
    public static final int CODE_H5_LOAD_FAIL = 3;
    public static final int CODE_UNKNOWN = -1;

    private final int code;
    private final String message;
    private final String detail;

    private ErrorResult(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public static ErrorResult userCanceled() {
        return new ErrorResult(CODE_USER_CANCELED, "user canceled", "");
    }

    public static ErrorResult requestParamsIsNull(String detail) {
        return new ErrorResult(CODE_REQUEST_PARAMS_NULL, "request params is null", detail);
    }

    public static ErrorResult h5LoadFailError(String detail) {
        return new ErrorResult(CODE_H5_LOAD_FAIL, "h5 load failed", detail);
    }

    public static ErrorResult unknownError(String detail) {
        return new ErrorResult(CODE_UNKNOWN, "unknown error", detail);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }
}
