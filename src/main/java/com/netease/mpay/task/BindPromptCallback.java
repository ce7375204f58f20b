/*
 * Wraps a login callback so that a successful guest login can be held back behind a bind prompt.
 * When the task's guide state is pending, success opens a dialog whose buttons go to
 * BindConfirmListener or BindSkipListener. Otherwise success goes straight to the wrapped
 * callback, which may be null, and so does every error.
 */
package com.netease.mpay.task;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.LoginLogTracer;

class BindPromptCallback implements GuestPhotoLoginTask.LoginCallback {
    final GuestPhotoLoginTask task;
    final GuestPhotoLoginTask.LoginCallback callback;

    public BindPromptCallback(GuestPhotoLoginTask task, GuestPhotoLoginTask.LoginCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    /**
     * The dialog's first argument is the guide state's uuid field, which maybeShowSaveGuide fills
     * with the prompt title. The skip listener keeps the key and response so the success can still
     * be delivered later.
     */
    private void showBindPrompt(String accountKey, LoginResponse response) {
        AlertDialogBuilder builder = new AlertDialogBuilder(GuestPhotoLoginTask.getPromptActivity(task));

        builder.setActionParams("bind_alert", "bind", "skip");
        builder.show(GuestPhotoLoginTask.getGuideHolder(task).uuid,
                ResourceUtils.getString(GuestPhotoLoginTask.getBindActivity(task), R.string.netease_mpay__bind_immediately),
                new BindConfirmListener(this),
                ResourceUtils.getString(GuestPhotoLoginTask.getTryNextActivity(task), R.string.netease_mpay__try_next_time),
                new BindSkipListener(this, accountKey, response),
                false);
    }

    @Override
    public void onSuccess(String key, LoginResponse response) {
        LoginLogTracer.traceLoginTokenVerifyDone(0, 0);

        // While the prompt is shown, the wrapped callback is not called here; only the skip path
        // and its follow-up dialog deliver this success.
        if (GuestPhotoLoginTask.getGuideHolder(task) != null && GuestPhotoLoginTask.getGuideHolder(task).pending) {
            showBindPrompt(key, response);
        } else if (callback != null) {
            callback.onSuccess(key, response);
        }
    }

    @Override
    public void onError(TaskCallback.TaskError taskError, String message) {
        // The traced first argument is 1 here and 0 on success, so the two outcomes are told apart
        // in the log.
        LoginLogTracer.traceLoginTokenVerifyDone(1, 0);

        if (callback != null) {
            callback.onError(taskError, message);
        }
    }
}
