package com.netease.mpay.task.core;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ErrorCodes;
import com.netease.mpay.task.core.TaskCallback.TaskError;

/**
 * How a task ended: its result (data) on success, else the server's code, message and extra data
 * with the TaskError the code stands for.
 */
public class TaskResult {
    public final boolean success;
    public final int code;
    public final String message;
    public final Object data;
    public final TaskError error;

    private TaskResult(boolean success, int code, String message, Object data, TaskError error) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
        this.error = error;
    }

    public static TaskResult success(Object data) {
        return new TaskResult(true, 0, null, data, null);
    }

    public static TaskResult failure(ApiException e) {
        return new TaskResult(false, e.getCode(), e.getErrorMessage(), e.getData(), errorOf(e.getCode()));
    }

    static TaskError errorOf(int code) {
        if (code == ErrorCodes.LOGIN_EXPIRED) {
            return TaskError.ERR_LOGOUT;
        }
        if (code == ErrorCodes.QR_CODE_EXPIRED) {
            return TaskError.ERR_QR_CODE_EXPIRED;
        }
        return ErrorCodes.isNetworkError(code) ? TaskError.ERR_RETRY : TaskError.ERR_DEFAULT;
    }
}
