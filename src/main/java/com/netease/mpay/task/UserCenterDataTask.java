package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.UserCenterRequest;
import com.netease.mpay.server.response.UserCenterData;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.store.GameStorage;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Loads the user center's entries and their news for the current account and keeps them, so the
 * page can show them from storage next time.
 */
public class UserCenterDataTask extends AccountRequiredTask {

    public UserCenterDataTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
        enableProgress();
    }

    @Override
    public UserCenterData requestWithAccount(TaskContext context) throws ApiException {
        UserCenterData data = (UserCenterData) new ApiClient(activity, appId, channel)
                .execute(new UserCenterRequest(context.getDeviceData().deviceId, account.uid, account.token));
        GameStorage storage = new AccountStorage(activity, appId).getGameStorage();
        storage.saveUserCenter(data.config);
        storage.saveUserCenterUpdates(account.uid, data.updateItem);
        return data;
    }
}
