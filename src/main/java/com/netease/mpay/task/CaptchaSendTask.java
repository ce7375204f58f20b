package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.VerifyTokenSmsRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Sends the code of a type 14 login again, by SMS (type 1) or by voice (type 2), for the verify
 * token of the mobile check.
 */
public class CaptchaSendTask extends Task {

    public interface Callback {
        void onSuccess();

        void onFailure(String message, ApiException.LoginInfo info);

        void onError(String message);
    }

    private final String token;
    private final int type;
    private final Callback listener;

    public CaptchaSendTask(Activity activity, String appId, String channel, String token, int type, Callback listener) {
        super(activity, appId, channel, null);
        this.token = token;
        this.type = type;
        this.listener = listener;
        enableProgress();
    }

    @Override
    public Object execute(TaskContext context) throws ApiException {
        return new ApiClient(activity, appId, channel)
                .execute(new VerifyTokenSmsRequest(context.getSession().id, token, type));
    }

    /**
     * A reply naming another check, or a network fault, goes to onFailure; any other failure ends
     * the login through onError.
     */
    @Override
    public void onResult(TaskResult result, TaskCallback unused) {
        if (result.success) {
            listener.onSuccess();
        } else if (result.data instanceof ApiException.LoginInfo || result.error.isRetryable()) {
            listener.onFailure(result.message, result.data instanceof ApiException.LoginInfo ? (ApiException.LoginInfo) result.data : null);
        } else {
            listener.onError(result.message);
        }
    }
}
