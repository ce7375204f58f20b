/*
 * Handles the retry button of the sign error dialog by issuing a new sign request with the same
 * retryable flag, so another failure shows the dialog again.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {

    final SignCallback callback;

    public RetryListener(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.presenter.requestSign(callback.retryable);
    }

}
