/*
 * Handles the Retry button of ConfirmTask's error dialog by setting that task's result to true,
 * which ends its blocking execute call.
 */
package com.netease.mpay.server.transfer;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable dialogRunnable;

    public RetryClickListener(ErrorDialogRunnable runnable) {
        dialogRunnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogRunnable.errorPostRunnable.confirmTask.setResult(true);
    }
}
