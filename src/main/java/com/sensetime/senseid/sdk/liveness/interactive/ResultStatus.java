package com.sensetime.senseid.sdk.liveness.interactive;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

/**
 * The outcome of a liveness call: its code, a message and the request it answers, if any.
 */
public final class ResultStatus {
    private final ResultCode mCode;
    private final String mMessage;
    private final String mRequestId;

    public ResultStatus(ResultCode code, String message, String requestId) {
        mCode = code;
        mMessage = message;
        mRequestId = requestId;
    }

    public String getMessage() {
        return mMessage;
    }
}
