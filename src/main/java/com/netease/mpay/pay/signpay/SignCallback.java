/*
 * Receives the outcome of a sign request and routes it to the presenter. A result carrying a QR
 * code is drawn in the presenter's view and starts a new status poller for its token. A null
 * result, a missing code or a task error becomes a retry/cancel dialog when retryable is set, or a
 * toast otherwise. Both dialog buttons hold this callback, so they can read the same presenter and
 * flag.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.task.SignRequestTask;
import com.netease.mpay.task.core.TaskCallback;

class SignCallback implements TaskCallback {

    final SignPayPresenter presenter;
    final boolean retryable;

    @Override
    public void onSuccess(Object callbackData) {
        onSignResult((SignRequestTask.SignResult) callbackData);
    }

    @Override
    public void onError(TaskError error, String msg) {
        showError(msg);
    }

    public SignCallback(SignPayPresenter presenter, boolean retryable) {
        this.presenter = presenter;
        this.retryable = retryable;
    }

    public void onSignResult(SignRequestTask.SignResult result) {
        if (result == null || result.qrCode == null) {
            showError(ResourceUtils.getString(presenter.activity, R.string.netease_mpay__sign_service_error));
        } else {
            // With no view yet, a valid result is dropped: no code is shown and no polling starts.
            if (presenter.getSignPayView() != null) {
                presenter.getSignPayView().showQrCode(result.qrCode);
                // Stops the previous poller before replacing it, so the old token is not polled
                // alongside the new one.
                if (presenter.getQrWidget() != null) {
                    presenter.getQrWidget().stop();
                }
                presenter.setQrWidget(presenter.new SignPollWidget(result.token));
                presenter.getQrWidget().start();
            }
        }
    }

    private void showError(String errorMsg) {
        if (retryable) {
            presenter.getDialog().show(
                    errorMsg,
                    ResourceUtils.getString(presenter.activity, R.string.netease_mpay__retry),
                    new RetryListener(this),
                    ResourceUtils.getString(presenter.activity, R.string.netease_mpay__cancel),
                    new CancelListener(this), false);
        } else {
            presenter.toast(errorMsg);
        }
    }

}
