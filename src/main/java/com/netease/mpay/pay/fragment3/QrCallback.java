/*
 * Receives QrCodeTask results for one CommonListItemV3Fragment and updates that row through its
 * package-private getters. onSuccess sends the returned string back as the QR code for a follow-up
 * request of the same size. onQrLoaded hides the spinner, shows the bitmap and reports the row's
 * resolved channel to listener.onPay. onError passes the failure to the listener together with a
 * QrRetryCallback.
 */
package com.netease.mpay.pay.fragment3;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.QrCodeTask;

// 回调处理
class QrCallback implements QrCodeTask.QrLoadCallback {

    final CommonListItemV3Fragment owner;
    /**
     * The pixel size of the first request, reused for forwarded and retried requests.
     */
    final int size;

    public QrCallback(CommonListItemV3Fragment owner, int size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public void onQrLoaded(Bitmap bitmap) {
        owner.getProgressBar().setVisibility(View.GONE);
        owner.getQrCodeImage().setImageBitmap(bitmap);
        owner.getQrCodeImage().setVisibility(View.VISIBLE);
        owner.getParams().listener.onPay(owner.getPayChannel());
    }

    @Override
    public void onSuccess(String result) {
        owner.forwardQrRequest(result, size);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        // The error is not shown here; the listener decides, and it can restart the request
        // through the retry callback.
        owner.getParams().listener.onTaskError(
                error,
                message,
                false,
                new QrRetryCallback(this));
    }
}
