package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Fetches the current account's real-name status in the background; any failure is only reported
 * as a failed check.
 */
public class CheckRealnameTask extends UserStatusTask {

    public interface CheckRealnameListener {
        void onCheckResult(RealnameStatusResponse status);

        void onCheckFailed();
    }

    public CheckRealnameTask(Activity activity, String appId, final CheckRealnameListener listener) {
        super(activity, appId, com.netease.mpay.MpayApi.getInst().userId, StatusType.REALNAME_STATUS_IN_BACKGROUND, new StatusListener() {
            @Override
            public void onStatusSuccess(RealnameStatusResponse statusResponse) {
                listener.onCheckResult(statusResponse);
            }

            @Override
            public void onStatusError(TaskCallback.TaskError taskError, String message) {
                listener.onCheckFailed();
            }
        });
    }
}
