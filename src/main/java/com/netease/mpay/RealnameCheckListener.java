/*
 * Acts on the server's real-name status for a RealnameCheckTask. A verified status finishes the
 * callback with NEED_SKIP and a failed check finishes it with NEED_CONTINUE. Otherwise it launches
 * the native real-name activity with the task's skip flag, token, game data and callback.
 */
package com.netease.mpay;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentBuilder;
import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.task.CheckRealnameTask;

class RealnameCheckListener implements CheckRealnameTask.CheckRealnameListener {

    final RealnameCheckTask task;

    public RealnameCheckListener(RealnameCheckTask task) {
        this.task = task;
    }

    @Override
    public void onCheckResult(RealnameStatusResponse status) {
        // realnameVerified is a nullable Boolean; null and false both count as unverified and open
        // the real-name screen. status itself must be non-null.
        if (null != status.realnameVerified && status.realnameVerified) {
            task.callback.onFinish(RealnameCheckTask.NEED_SKIP);
        } else {
            ActivityLauncher.launch(task.api.activity,
                    ActivityLauncher.ActivityName.SetRealnameNativeActivity,
                    new LoginIntentBuilder(task.allowSkip,
                            task.token, new IntentData.CommonData(task.api.gameId, task.api.userId, task.api.channel),
                            task.callback), new ActivityLauncher.LaunchOptions(true), task.requestCode);
        }
    }

    @Override
    public void onCheckFailed() {
        task.callback.onFinish(RealnameCheckTask.NEED_CONTINUE);
    }
}
