package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.ConfigRequest;
import com.netease.mpay.server.response.ConfigResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

/**
 * Loads a game's login config from the account server: the user config and the login channels.
 * ReadServerError means the server could not be reached or read; ServerError that it refused.
 */
public class ConfigTask extends Task {

    public enum ErrorType {
        ReadServerError,
        ServerError
    }

    public interface Callback {
        void onLoaded(UserConfig2 userConfig, ServerApi servers);

        void onFailure(ErrorType errorType, String message);
    }

    private final Callback listener;

    public ConfigTask(Activity activity, String appId, Callback listener) {
        super(activity, appId, null, null);
        this.listener = listener;
        withoutErrorToast();
    }

    @Override
    public ConfigResponse execute(TaskContext context) throws ApiException {
        return (ConfigResponse) new ApiClient(activity, appId, channel).execute(new ConfigRequest(appId));
    }

    @Override
    public void onResult(TaskResult result, TaskCallback unused) {
        if (result.success) {
            ConfigResponse response = (ConfigResponse) result.data;
            listener.onLoaded(response.userConfig, response.servers);
        } else {
            listener.onFailure(result.error.isRetryable() ? ErrorType.ReadServerError : ErrorType.ServerError, result.message);
        }
    }
}
