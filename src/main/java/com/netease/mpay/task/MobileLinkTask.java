/*
 * Sends a mobile-link change for the current account with the given flag and token, then mirrors
 * the outcome into the stored account record. The constructor turns on progress display.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.mobilelink.MobileLinkRequest;
import com.netease.mpay.server.response.MobileLinkResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;

public class MobileLinkTask extends AccountRequiredTask {

    private boolean mobileLinkFlag;
    private String mobileLinkToken;

    public MobileLinkTask(Activity activity, String appId, String channel, boolean mobileLinkFlag, String mobileLinkToken, TaskCallback callback) {
        super(activity, appId, channel, callback);
        super.enableProgress();

        this.mobileLinkFlag = mobileLinkFlag;
        this.mobileLinkToken = mobileLinkToken;
    }

    @Override
    public MobileLinkResponse requestWithAccount(TaskContext context) throws ApiException {

        ApiClient client = new ApiClient(activity, appId, channel);
        MobileLinkRequest request = new MobileLinkRequest(context.getDeviceData().deviceId, account.uid, account.token, mobileLinkFlag, mobileLinkToken);
        MobileLinkResponse response = (MobileLinkResponse) client.execute(request);

        // Status 0 stores false and status 1 stores true. Any other status leaves the stored
        // mobileLinked value as it was, and the response is still returned.
        Boolean mobileLinked = null;
        if (response.status == 0) {
            mobileLinked = false;
        } else if (response.status == 1) {
            mobileLinked = true;
        }

        if (mobileLinked != null) {
            // Reading the record again by uid updates the stored copy rather than the task's
            // account field; saveAccount writes it back under the task's channel.
            AccountRecord record = context.storage.accounts().getAccount(account.uid);
            record.mobileLinked = mobileLinked;
            context.storage.accounts().saveAccount(record, channel, true);
        }

        return response;
    }
}
