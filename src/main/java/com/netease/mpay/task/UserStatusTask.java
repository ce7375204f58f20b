/*
 * Fetches one kind of account status, chosen by StatusType, for the current account. It merges the
 * answer into the stored account record and hands it to an optional StatusListener. The
 * constructor picks background or foreground handling from the type and the listener.
 * requestWithAccount builds the matching parameters, sends the request and updates storage, and
 * the execute(TaskRunner, ...) override passes the outcome to the listener.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.StatusRequest;
import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.TaskRunner;

public class UserStatusTask extends AccountRequiredTask {
    public enum StatusType {
        USER_BALANCE_IN_FOREGROUND,
        USER_BALANCE_IN_BACKGROUND,
        CONFIRM_REALNAME_STATUS,
        REALNAME_STATUS_IN_BACKGROUND,
        REALNAME_STATUS_IN_FOREGROUND,
        RELATED_LOGIN_STATUS
    }

    public interface StatusListener {
        void onStatusSuccess(RealnameStatusResponse statusResponse);

        void onStatusError(TaskCallback.TaskError taskError, String message);
    }

    private StatusType statusType;
    private StatusListener listener;

    public UserStatusTask(Activity activity, String appId, String channel, StatusType type, StatusListener listener) {
        super(activity, appId, channel, null);
        this.statusType = type;
        this.listener = listener;

        // without a listener the task always runs in the background
        if (null == listener
                || StatusType.RELATED_LOGIN_STATUS == type
                || StatusType.USER_BALANCE_IN_BACKGROUND == type
                || StatusType.REALNAME_STATUS_IN_BACKGROUND == type) {
            enableBackground();
            enableProgress();
        } else if (StatusType.CONFIRM_REALNAME_STATUS == type
                || StatusType.REALNAME_STATUS_IN_FOREGROUND == type
                || StatusType.USER_BALANCE_IN_FOREGROUND == type) {
            enableRetry();
            enableProgress();
        }
    }

    public static StatusListener getStatusListener(UserStatusTask task) {
        return task.listener;
    }

    @Override
    public RealnameStatusResponse requestWithAccount(TaskContext context) throws ApiException {
        StatusRequest.StatusParams parameter = null;
        // The two balance types share one parameter class, and the two realname-status types share
        // another. Only the kind of status decides the parameters, not whether the task runs in
        // the foreground or the background.
        switch (statusType) {
            case USER_BALANCE_IN_BACKGROUND:
            case USER_BALANCE_IN_FOREGROUND:
                parameter = new StatusRequest.BalanceStatusParams();
                break;
            case CONFIRM_REALNAME_STATUS:
                parameter = new StatusRequest.ConfirmRealnameParams();
                break;
            case REALNAME_STATUS_IN_BACKGROUND:
            case REALNAME_STATUS_IN_FOREGROUND:
                parameter = new StatusRequest.RealnameStatusParams();
                break;
            case RELATED_LOGIN_STATUS:
                parameter = new StatusRequest.RelatedLoginParams();
                break;
        }

        ApiClient client = new ApiClient(activity, appId, channel);
        StatusRequest request = new StatusRequest(appId, context.getDeviceData().deviceId, account.uid, account.token, parameter);

        RealnameStatusResponse response = (RealnameStatusResponse) client.execute(request);

        // When no record is stored, the update is skipped but the response is still returned.
        AccountRecord record = context.storage.accounts().getAccount(account.uid);
        if (record != null) {
            // Status and message are always overwritten. The nullable fields below are copied only
            // when present, so a response without them keeps the stored values. flagThree is
            // stored as mobileLinked.
            record.realnameStatus = response.status;
            record.realnameMessage = response.message;

            if (response.flagOne != null) {
                record.flagOne = response.flagOne;
            }
            if (response.countOne != null) {
                record.countOne = response.countOne;
            }
            if (response.flagTwo != null) {
                record.flagTwo = response.flagTwo;
            }
            if (response.countTwo != null) {
                record.countTwo = response.countTwo;
            }
            if (response.textValue != null) {
                record.textValue = response.textValue;
            }
            if (response.flagThree != null) {
                record.mobileLinked = response.flagThree;
            }

            context.storage.accounts().saveAccount(record, channel, true);
        }

        return response;
    }

    @Override
    public void execute(TaskRunner runner, TaskCallback listener) {
        // The caller's callback is not used. Success and error go only to the StatusListener given
        // to the constructor, and are dropped when that listener is null.
        super.execute(runner, new TaskCallback<RealnameStatusResponse>() {
            @Override
            public void onSuccess(RealnameStatusResponse obj) {
                handleStatus(obj);
            }

            @Override
            public void onError(TaskError taskError, String message) {
                if (null != UserStatusTask.this.listener) {
                    UserStatusTask.this.listener.onStatusError(taskError, message);
                }
            }

            private void handleStatus(RealnameStatusResponse statusResponse) {
                if (null != UserStatusTask.this.listener) {
                    UserStatusTask.this.listener.onStatusSuccess(statusResponse);
                }
            }
        });
    }
}
