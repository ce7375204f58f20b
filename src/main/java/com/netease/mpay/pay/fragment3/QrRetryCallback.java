/*
 * Retry hook handed to the listener with a QR error. onRetry restarts the owner's request from
 * scratch, with no QR code and the original size.
 */
package com.netease.mpay.pay.fragment3;

import com.netease.mpay.pay.listener.PayChannelListener3;

class QrRetryCallback extends PayChannelListener3.RetryCallback {

    final QrCallback callback;

    public QrRetryCallback(QrCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRetry() {
        callback.owner.forwardQrRequest(null, callback.size);
    }
}
