/*
 * Handles the retry button of the no-QR-code dialog. It fetches again and passes along the order
 * from the failed response, unlike the other retries, which pass none.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.server.response.QrCodeOrder;

class RetryClickListener implements DialogInterface.OnClickListener {
    final QrCodeFetchCallback parent;
    final QrCodeOrder response;

    public RetryClickListener(QrCodeFetchCallback parent, QrCodeOrder response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QrCodePayPage.requestQrCodeFor(parent.page, response);
    }
}
