/*
 * Receives the result of the QR-code fetch task started by QrCodePayPage. A response with an image
 * renders the scan page and starts a fresh poll task on the returned order. A response without one
 * shows a retry/cancel dialog that keeps the returned order for the retry. Task errors go to the
 * page's error handling with a FetchErrorListener. Package listeners reach the private result path
 * through finishWithResultFor.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.server.response.QrCodeOrder;
import com.netease.mpay.server.response.QrCodeResponse;
import com.netease.mpay.task.core.TaskCallback;

class QrCodeFetchCallback implements TaskCallback<QrCodeResponse> {
    final QrCodePayPage page;

    public QrCodeFetchCallback(QrCodePayPage page) {
        this.page = page;
    }

    public static void finishWithResultFor(QrCodeFetchCallback callback, int authResult, PaymentResult detailedResult, String detail) {
        callback.finishWithResult(authResult, detailedResult, detail);
    }

    public void onFetched(QrCodeResponse response) {
        // A response without an image still carries an order, which RetryClickListener passes back
        // to the next fetch as its previous order.
        if (response.qrCode == null) {
            showErrorDialog(ResourceUtils.getString(page.activity, R.string.netease_mpay__fetch_qrcode_fail), response.order);
        } else {
            QrCodePayPage.renderQrCodePage(page, response);
            // Stored on the page before starting, so clearDialogs, run by the refresh button or
            // the exit path, can stop it later.
            QrCodePayPage.setPollTask(page, page.new QrCodePollTask(page.activity, response.order));
            QrCodePayPage.getPollTask(page).start();
        }
    }

    @Override
    public void onSuccess(QrCodeResponse result) {
        onFetched(result);
    }

    @Override
    public void onError(TaskError errorType, String detail) {
        page.handleTaskError(errorType, detail, new FetchErrorListener(this, detail));
    }

    private void finishWithResult(int authResult, PaymentResult detailedResult, String detail) {
        // The result data is built from the page's QR intent data and keeps its entry type, so the
        // result screen knows how the flow was entered.
        page.openPayResult(new PayIntentData(QrCodePayPage.getIntentData(page)).setEntryType(QrCodePayPage.getIntentData(page).entryType).setResult(authResult, detailedResult, detail));
    }

    private void showErrorDialog(final String detail, QrCodeOrder prevOrder) {
        QrCodePayPage.getProgressDialog(page).show(detail, ResourceUtils.getString(page.activity, R.string.netease_mpay__retry), new RetryClickListener(this, prevOrder), ResourceUtils.getString(page.activity, R.string.netease_mpay__cancel), new CancelClickListener(this), false);
    }
}
