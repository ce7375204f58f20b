/*
 * Handles the skip button of the bind prompt. If the pending guide asks for the save-photo step
 * and has a saved listener, a second dialog offers to save the guest photo, and its allow and
 * refuse handlers both finish the login. Otherwise the held login success is delivered at once.
 */
package com.netease.mpay.task;

import android.content.DialogInterface;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.widget.AlertDialogBuilder;

class BindSkipListener implements DialogInterface.OnClickListener {
    final BindPromptCallback promptCallback;
    final String accountKey;
    final LoginResponse response;

    public BindSkipListener(BindPromptCallback callback, String key, LoginResponse response) {
        this.promptCallback = callback;
        this.accountKey = key;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both checks are needed because SaveGuestPhotoAllowListener calls the guide's saved
        // listener without a null check.
        if (GuestPhotoLoginTask.getGuideHolder(promptCallback.task).showGuide && GuestPhotoLoginTask.getGuideHolder(promptCallback.task).listener != null) {
            new AlertDialogBuilder(GuestPhotoLoginTask.getWidgetActivity(promptCallback.task)).show(
                    ResourceUtils.getString(GuestPhotoLoginTask.getConfirmActivity(promptCallback.task), R.string.netease_mpay__save_guest_photo_confirm),
                    ResourceUtils.getString(GuestPhotoLoginTask.getAllowActivity(promptCallback.task), R.string.netease_mpay__allow),
                    new SaveGuestPhotoAllowListener(this),
                    ResourceUtils.getString(GuestPhotoLoginTask.getRefuseActivity(promptCallback.task), R.string.netease_mpay__refuse),
                    new SaveGuestPhotoRefuseListener(this),
                    false
            );
        } else if (null != promptCallback.callback) {
            promptCallback.callback.onSuccess(accountKey, response);
        }
    }
}
