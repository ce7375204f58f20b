/*
 * Handles the Cancel button of the error dialog that ConfirmTask shows, answering that task with
 * false so its execute call returns.
 */
package com.netease.mpay.server.transfer;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable dialogRunnable;

    public CancelClickListener(ErrorDialogRunnable erd) {
        dialogRunnable = erd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogRunnable.errorPostRunnable.confirmTask.setResult(false);
    }
}
