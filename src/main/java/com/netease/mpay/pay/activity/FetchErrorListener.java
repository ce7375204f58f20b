/*
 * Maps the choices offered after a failed QR-code fetch onto outcomes. Retry requests a brand-new
 * code with no previous order. Failure, cancel and logout open the pay result screen with codes 1,
 * 4 and 3 and the error detail.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class FetchErrorListener implements PayActivityBase.RetryCallback {
    final QrCodeFetchCallback parent;
    final String message;

    public FetchErrorListener(QrCodeFetchCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void onFailure() {
        QrCodeFetchCallback.finishWithResultFor(parent, 1, PaymentResult.ORDER_ERROR, message);
    }

    @Override
    public void onRetry() {
        QrCodePayPage.requestQrCodeFor(parent.page, null);
    }

    @Override
    public void onCancel() {
        QrCodeFetchCallback.finishWithResultFor(parent, 4, PaymentResult.USER_CANCEL, message);
    }

    @Override
    public void onLogout() {
        QrCodeFetchCallback.finishWithResultFor(parent, 3, PaymentResult.USER_LOGOUT, message);
    }
}
