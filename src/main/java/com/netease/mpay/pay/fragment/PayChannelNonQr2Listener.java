/*
 * Receives QrCodeTask callbacks for PayChannelNonQR2Fragment and keeps the requested pixel size so
 * follow-up requests match. A token from onSuccess triggers a second request carrying it. A bitmap
 * hides the spinner, shows the image and forwards the fragment's pending channel, not its
 * displayed channel, to the pay listener. Errors go to the listener with a
 * PayChannelNonQr2StatusListener to handle the user's choice.
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.QrCodeTask;

class PayChannelNonQr2Listener implements QrCodeTask.QrLoadCallback {
    final PayChannelNonQR2Fragment fragment;
    final int size;

    public PayChannelNonQr2Listener(PayChannelNonQR2Fragment fragment, int size) {
        this.fragment = fragment;
        this.size = size;
    }

    @Override
    public void onQrLoaded(Bitmap qr) {
        PayChannelNonQR2Fragment.getQrProgress(fragment).setVisibility(View.GONE);
        PayChannelNonQR2Fragment.getQrImage(fragment).setImageBitmap(qr);
        PayChannelNonQR2Fragment.getQrImage(fragment).setVisibility(View.VISIBLE);
        PayChannelNonQR2Fragment.getPayListener(fragment).onPayChannel(PayChannelNonQR2Fragment.getPendingChannel(fragment));
    }

    @Override
    public void onSuccess(String token) {
        PayChannelNonQR2Fragment.requestQrCode(fragment, token, size);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        PayChannelNonQR2Fragment.getPayListener(fragment).onTaskError(error, message, true, new PayChannelNonQr2StatusListener(this, message));
    }
}
