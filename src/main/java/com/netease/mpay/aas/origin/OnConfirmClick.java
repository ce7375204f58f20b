/*
 * Verify button of the real-name confirm dialog. In refill mode it asks the game to refill with
 * (true, true). Otherwise it opens the prompt at once through onRealName with pendingFirst true,
 * using config.token as text.
 */
package com.netease.mpay.aas.origin;

import android.content.DialogInterface;

class OnConfirmClick implements DialogInterface.OnClickListener {

    final RealnameDialogTask task;

    public OnConfirmClick(RealnameDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        if (task.refill) {
            AntiAddiction.getAasCallback(task.addiction).onRefillRealname(true, true);
        } else {
            task.addiction.onRealName(false, AntiAddiction.getConfigStatic(task.addiction).token, false, true);
        }
    }
}
