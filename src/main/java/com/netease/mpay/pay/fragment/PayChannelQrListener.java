/*
 * Receives QrCodeTask callbacks for PayChannelQRCodeFragment, keeping the pixel size so follow-up
 * requests match. A token from onSuccess triggers a second request carrying it. A bitmap hides the
 * spinner, shows the image and forwards the fragment's channel to the pay listener. Errors go to
 * the listener together with a PayChannelQrStatusListener to handle the user's choice.
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.QrCodeTask;

class PayChannelQrListener implements QrCodeTask.QrLoadCallback {
    final PayChannelQRCodeFragment fragment;
    final int size;

    public PayChannelQrListener(PayChannelQRCodeFragment fragment, int size) {
        this.fragment = fragment;
        this.size = size;
    }

    @Override
    public void onQrLoaded(Bitmap qr) {
        PayChannelQRCodeFragment.getQrProgress(fragment).setVisibility(View.GONE);
        PayChannelQRCodeFragment.getQrImage(fragment).setImageBitmap(qr);
        PayChannelQRCodeFragment.getQrImage(fragment).setVisibility(View.VISIBLE);
        PayChannelQRCodeFragment.getPayListener(fragment).onPayChannel(PayChannelQRCodeFragment.getPayChannel(fragment));
    }

    @Override
    public void onSuccess(String token) {
        PayChannelQRCodeFragment.requestQrCode(fragment, token, size);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        PayChannelQRCodeFragment.getPayListener(fragment).onTaskError(error, message, true, new PayChannelQrStatusListener(this, message));
    }
}
