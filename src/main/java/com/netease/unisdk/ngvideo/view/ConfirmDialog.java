/*
 * Shows a two-button confirmation AlertDialog whose button labels are string resources looked up
 * by name. The user's choice goes back through OnClickListener.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.unisdk.ngvideo.helper.ResIdReader;

public class ConfirmDialog {

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public static void show(Activity activity, String message, final OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ResIdReader.getStringId(activity, "uni_video_sure"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirm();
                            }
                        })
                .setNegativeButton(ResIdReader.getStringId(activity, "uni_video_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A button press dismisses rather than cancels, so onCancel runs
                                // only once here and not again from the cancel listener.
                                listener.onCancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back press or outside touch also counts as cancel, so callers get
                        // onCancel for every close that is not a confirm.
                        listener.onCancel();
                    }
                })
                .show();
    }

    public interface OnClickListener {
        void onConfirm();

        void onCancel();
    }
}
