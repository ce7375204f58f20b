/*
 * Close button of the real-name confirm dialog. It dismisses the dialog, reports (false, false)
 * and clears the stored dialog, so that checkRealnameStatus finds nothing to dismiss.
 */
package com.netease.mpay.aas.origin;

import android.content.DialogInterface;

class OnCloseClick implements DialogInterface.OnClickListener {

    final RealnameDialogTask task;

    public OnCloseClick(RealnameDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        if (dialog != null) {
            dialog.dismiss();
        }
        AntiAddiction.getAasCallback(task.addiction).onCheckResult(false, false);
        AntiAddiction.setRealnameDialog(task.addiction, null);
    }
}
