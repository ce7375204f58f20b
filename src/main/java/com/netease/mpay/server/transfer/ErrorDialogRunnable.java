/*
 * Shows the error dialog for a ConfirmTask on that task's activity, reaching the task and the
 * message through the ErrorPostRunnable it was built from.
 */
package com.netease.mpay.server.transfer;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.AlertDialogBuilder;

class ErrorDialogRunnable implements Runnable {

    final ErrorPostRunnable errorPostRunnable;

    public ErrorDialogRunnable(ErrorPostRunnable runnable) {
        errorPostRunnable = runnable;
    }

    @Override
    public void run() {
        AlertDialogBuilder builder = new AlertDialogBuilder(errorPostRunnable.confirmTask.activity);
        // The Retry and Cancel listeners each receive this runnable so they can reach the same
        // ConfirmTask and set its result.
        builder.show(errorPostRunnable.message
                , ResourceUtils.getString(errorPostRunnable.confirmTask.activity, R.string.netease_mpay__retry)
                , new RetryClickListener(this)
                , ResourceUtils.getString(errorPostRunnable.confirmTask.activity, R.string.netease_mpay__cancel)
                , new CancelClickListener(this)
                , false);
    }
}
