/*
 * Handles the bind-now button of the bind prompt by notifying the owning login task's
 * guide-dismiss listener. No login result is passed on from here.
 */
package com.netease.mpay.task;

import android.content.DialogInterface;

class BindConfirmListener implements DialogInterface.OnClickListener {
    final BindPromptCallback promptCallback;

    public BindConfirmListener(BindPromptCallback callback) {
        promptCallback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GuestPhotoLoginTask.getGuideListener(promptCallback.task).onDismiss();
    }
}
