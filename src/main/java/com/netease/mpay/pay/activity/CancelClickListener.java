/*
 * Handles the cancel button of the QR-code fetch error dialog by reporting a cancellation that
 * sends the flow back to the game.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.PayStep;

class CancelClickListener implements DialogInterface.OnClickListener {
    final QrCodeFetchCallback parent;

    public CancelClickListener(QrCodeFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.page.payManager.notifyCancel(PayStep.NextStep.GAME);
    }
}
