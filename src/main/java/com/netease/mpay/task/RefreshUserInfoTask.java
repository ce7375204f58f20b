/*
 * Background task with no callback. It refreshes the device's user info on the server when needed
 * and then triggers the one-pass mobile handling.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.OnePassLoginManager;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.UserInfoRequest;
import com.netease.mpay.server.response.UserInfoResponse;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.core.Task;

public class RefreshUserInfoTask extends Task {


    public RefreshUserInfoTask(Activity activity, String appId, String channel) {
        super(activity, appId, channel, null);
        super.enableBackground();
    }


    @Override
    public Void execute(TaskContext context) throws ApiException {
        Void result = null;
        DeviceDataModule deviceData = context.getDeviceData();
        // A request is sent when the device data reports that it needs a refresh, or when its
        // stored version is older than the config's latest (for example 3 against 5). The returned
        // version is saved, so later runs skip the request until the config's latest version moves
        // on.
        if (deviceData.needsRefresh(activity)
                || deviceData.userInfoVersion < context.storage.getGameStorage().getConfig().latestUserInfoVersion) {
            ApiClient client = new ApiClient(activity, appId, channel);
            UserInfoRequest request = new UserInfoRequest(deviceData.deviceId, deviceData, context.storage.getGameStorage().getSdkConfig(activity));

            UserInfoResponse response = (UserInfoResponse) client.execute(request);

            deviceData.userInfoVersion = response.version;
            context.storage.getDeviceStore().saveDeviceData(deviceData);
        }
        // Runs on every execution, whether or not a request was made. The task always returns
        // null.
        OnePassLoginManager.getInstance().handleSnsapiMobile();
        return result;
    }
}
