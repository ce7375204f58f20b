/*
 * Holds the state shared by the realname tasks: tag, title and request code from the constructor,
 * activity, appId and channel from init, and the account and its key from setState. Subclasses
 * read these package-private fields, which stay null until init and setState have been called.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;

public abstract class BaseRealnameTask {

    public BaseRealnameTask(String tag, String title, Integer reqCode) {
        this.tag = tag;
        this.title = title;
        this.requestCode = reqCode;
    }

    /**
     * VerifyRealnameTask returns 1 here and DetectAgeTask returns 2.
     */
    public abstract int getType();

    public abstract void startVerify(String msg);

    public abstract boolean shouldRetry(TaskCallback.TaskError error, String message);

    public abstract void onFailure(TaskCallback.TaskError error, String message);

    public void init(Activity activity, String appId, String channel) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
    }

    public void setState(String accountKey, AccountRecord account) {
        this.accountKey = accountKey;
        this.account = account;
    }

    Activity activity;
    String appId;
    String channel;

    AccountRecord account;
    String accountKey;

    String tag;
    String title;
    Integer requestCode;
}
