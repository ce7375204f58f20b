/*
 * Handles the cancel button of the sign error dialog: in the combined sign-and-pay flow it sends a
 * failure result page to the presenter's activity, and in sign-only mode it sends a plain error
 * result instead.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;

import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.SignPayData;
import com.netease.mpay.intent.SignPayResultPage;

class CancelListener implements DialogInterface.OnClickListener {

    final SignCallback callback;

    public CancelListener(SignCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (((SignPayData) callback.presenter.intentData).isSignAndPay()) {
            new SignPayResultPage(SignPayResultPage.ResultType.FAILURE).sendResult(callback.presenter.activity);
        } else {
            new ErrorIntentHandler().sendResult(callback.presenter.activity);
        }
    }
}
