/*
 * Handles the allow button. It runs the guide's saved listener to store the guest photo, then
 * delivers the held login success to the wrapped callback if there is one.
 */
package com.netease.mpay.task;

import android.content.DialogInterface;

class SaveGuestPhotoAllowListener implements DialogInterface.OnClickListener {
    final BindSkipListener skipListener;

    public SaveGuestPhotoAllowListener(BindSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This listener is not null here, because BindSkipListener shows this dialog only when it
        // is set.
        GuestPhotoLoginTask.getGuideHolder(skipListener.promptCallback.task).listener.onSaved();
        if (null != skipListener.promptCallback.callback) {
            skipListener.promptCallback.callback.onSuccess(skipListener.accountKey, skipListener.response);
        }
    }
}
