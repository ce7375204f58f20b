/*
 * Checks a ticket against the server inside the current session and reports the outcome through a
 * three-way BindCallback. The constructor requires a session. execute reads the device info from
 * storage and sends a TicketCheckRequest with the session id, ticket and device info. onResult
 * turns the resulting TaskResult into onSuccess, onError or onErrorWithDetail.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ErrorCodes;
import com.netease.mpay.server.request.login.TicketCheckRequest;
import com.netease.mpay.server.response.TicketCheckResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class AccountCheckTask extends Task {

    private String ticket;
    private BindCallback callback;

    public interface BindCallback {
        void onError(String message);

        void onErrorWithDetail(String message, ApiException.LoginInfo info);

        void onSuccess();
    }

    public AccountCheckTask(Activity activity, String appId, String channel, String ticket, BindCallback callback) {
        // No TaskCallback is passed to the base class, so results reach the caller only through
        // the BindCallback in onResult.
        super(activity, appId, channel, null);
        requireSession();
        this.ticket = ticket;
        this.callback = callback;
    }

    @Override
    public TicketCheckResponse execute(TaskContext runContext) throws ApiException {
        String deviceInfo = runContext.storage.getDeviceStore().getDeviceInfo(activity);
        ApiClient client = new ApiClient(activity, appId, channel);
        return (TicketCheckResponse) client.execute(new TicketCheckRequest(runContext.getSession().id, ticket, deviceInfo));
    }

    @Override
    public void onResult(TaskResult result, TaskCallback callback) {
        super.onResult(result, callback);
        if (result.success) {
            this.callback.onSuccess();
        } else {
            // Network errors are reported by message alone, even when the failure carries
            // LoginInfo data; only other failures whose data is a LoginInfo get the detailed
            // callback.
            if (ErrorCodes.isNetworkError(result.code)) {
                this.callback.onError(result.message);
            } else if (result.data instanceof ApiException.LoginInfo) {
                this.callback.onErrorWithDetail(result.message, (ApiException.LoginInfo) result.data);
            } else {
                this.callback.onError(result.message);
            }
        }
    }
}
