/*
 * Cancel-button handler for the delete-account confirmation dialog. Its click body runs no code,
 * so cancelling leaves the account list unchanged.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class ConfirmDeleteCancelListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteClickListener parent;

    public ConfirmDeleteCancelListener(ConfirmDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
