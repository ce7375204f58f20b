/*
 * Handles the refuse button by delivering the held login success without running the saved
 * listener, so no photo is stored and guideShown stays unset.
 */
package com.netease.mpay.task;

import android.content.DialogInterface;

class SaveGuestPhotoRefuseListener implements DialogInterface.OnClickListener {
    final BindSkipListener skipListener;

    public SaveGuestPhotoRefuseListener(BindSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null != skipListener.promptCallback.callback) {
            skipListener.promptCallback.callback.onSuccess(skipListener.accountKey, skipListener.response);
        }
    }
}
