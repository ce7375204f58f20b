/*
 * Handles the user's choice after the page's error handling reports a failed balance load. Retry
 * reloads the balance, and cancel returns to the order result. Failure and logout open the pay
 * result screen with result codes 1 and 3, carrying the error detail.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayIntentData;

class BalanceErrorListener implements PayActivityBase.RetryCallback {
    final BalanceLoadCallback parent;
    final String message;

    public BalanceErrorListener(BalanceLoadCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void onFailure() {
        finishWithResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    @Override
    public void onRetry() {
        // Reuses the original inForeground flag, so a retried foreground load still reveals the
        // hidden checkstand on success.
        parent.page.loadBalance(parent.inForeground);
    }

    @Override
    public void onCancel() {
        parent.page.finishToOrderResult();
    }

    @Override
    public void onLogout() {
        finishWithResult(3, PaymentResult.USER_LOGOUT, message);
    }

    private void finishWithResult(int i, PaymentResult payInfo, String info) {
        parent.page.openPayResult(new PayIntentData(DepositAmountPage.getIntentData(parent.page)).setResult(i, payInfo, info));
    }
}
