package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.task.core.TaskCallback;

/**
 * The mobile check of the type 14 login, whose code page also offers a password.
 */
public class Mobile2CheckTask extends MobileCheckTask {

    public Mobile2CheckTask(Activity activity, String appId, String channel, String mobile, boolean bind, TaskCallback callback) {
        super(activity, appId, channel, mobile, bind, callback);
    }

    @Override
    int loginType() {
        return 14;
    }
}
