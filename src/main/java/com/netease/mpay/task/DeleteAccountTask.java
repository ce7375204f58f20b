package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;

/**
 * Removes an account from the game's saved list.
 */
public class DeleteAccountTask extends Task {
    private final AccountRecord record;

    public DeleteAccountTask(Activity activity, String appId, String channel, AccountRecord record, boolean progress) {
        super(activity, appId, channel, null);
        this.record = record;
        if (progress) {
            enableProgress();
        }
    }

    @Override
    public Object execute(TaskContext context) {
        new AccountStorage(activity, appId).accounts().remove(record.uid);
        return null;
    }
}
