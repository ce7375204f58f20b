/*
 * Drives the QR sign flow, alone or together with payment. It shows a SignPayView2 and asks
 * SignRequestTask for a QR code. SignCallback then displays the code and installs an inner
 * SignPollWidget, which queries SignStatusTask with the returned token. Each new status becomes a
 * view state or a final result page. The view, the current poller and the scanned flag are shared
 * with SignCallback through package-private accessors, and the view must exist before requestSign
 * runs because the request reads its QR size.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.SignPayData;
import com.netease.mpay.intent.SignPayResultPage;
import com.netease.mpay.task.SignRequestTask;
import com.netease.mpay.task.SignStatusTask;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.signpay.SignPayView2;
import com.netease.mpay.widget.PollingWidget;
import com.netease.mpay.widget.media.ImageRequest;

public class SignPayPresenter extends SignPayBaseFlow {

    private boolean scanned;
    private SignPayView2 signPayView;
    private SignPollWidget qrWidget;

    /**
     * Maps view events to results; onRetry sends a non-retryable request, so a later failure only
     * shows a toast instead of the dialog.
     */
    private SignPayView2.SignPayViewListener viewListener = new SignPayView2.SignPayViewListener() {
        @Override
        public void onBackClick() {
            new BackEvent().sendResult(activity);
        }

        @Override
        public boolean isSignMode() {
            // Sign mode is reported only when the flow is not sign-and-pay.
            return !((SignPayData) intentData).isSignAndPay();
        }

        @Override
        public void loadImage(ImageView view, String url, int resId, int size) {
            new ImageRequest(url, size, size).setLoadingResId(resId).load(activity, ((SignPayData) intentData).getGameId(), view);
        }

        @Override
        public void onErrorClick() {
            new ErrorIntentHandler().sendResult(activity);
        }

        @Override
        public void onRetry() {
            requestSign(false);
        }
    };

    public SignPayPresenter(FragmentActivity activity) {
        super(activity);
    }

    SignPayView2 getSignPayView() {
        return signPayView;
    }

    SignPollWidget getQrWidget() {
        return qrWidget;
    }

    void setQrWidget(SignPollWidget qrWidget) {
        this.qrWidget = qrWidget;
    }

    @Override
    public SignPayData parseIntent(Intent intent) {
        return new SignPayData(intent);
    }

    @Override
    public boolean interceptBack() {
        // Back is always consumed. In sign-and-pay mode nothing else happens, and in sign-only
        // mode an error result is sent only while the code has not yet been scanned.
        if (((SignPayData) intentData).isSignAndPay()) {
            return true;
        }
        if (!scanned) {
            new ErrorIntentHandler().sendResult(activity);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Resets scan state, creates and shows the view, then sends the first request as retryable
        // so that a failure offers the retry dialog.
        scanned = false;
        signPayView = new SignPayView2(activity, ((SignPayData) intentData).signConfig, viewListener);
        signPayView.show();
        requestSign(true);
    }

    void requestSign(boolean retryable) {
        SignRequestTask requestTask = new SignRequestTask(activity,
                ((SignPayData) intentData).getGameId(),
                ((SignPayData) intentData).getUserType(),
                ((SignPayData) intentData).signConfig.signType,
                signPayView.getQrCodeSize(),
                new SignCallback(this, retryable));
        // Only the combined sign-and-pay flow attaches the order id to the request.
        if (((SignPayData) intentData).isSignAndPay()) {
            requestTask.setOrderId(((SignPayData) intentData).orderId);
        }
        requestTask.execute();
    }

    /**
     * Returns true for SIGNED and for an expired code, and false for a scan or any other status;
     * the result goes back to the poller through onPollResult.
     */
    private boolean handleSignState(SignStatusTask.SignStatus status) {
        switch (status) {
            case SIGNED: {
                new SignPayResultPage(SignPayResultPage.ResultType.SUCCESS).sendResult(activity);
                return true;
            }
            case NO_SIGN_QR_CODE_SCANNED: {
                // Once scanned, a back press no longer sends an error result, and polling switches
                // to the scanned interval.
                scanned = true;
                if (signPayView != null) {
                    signPayView.setState(SignPayView2.SignPayViewState.SCANNED);
                }
                if (qrWidget != null) {
                    qrWidget.setPollInterval(((SignPayData) intentData).scannedPollInterval);
                }
                return false;
            }
            case NO_SIGN_QR_CODE_EXPIRED: {
                if (signPayView != null) {
                    signPayView.setState(SignPayView2.SignPayViewState.EXPIRED);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Polls the sign status for one token, starting at the base poll interval; createTask builds a
     * SignStatusTask bound to that token.
     */
    public class SignPollWidget extends PollingWidget {
        private String token;
        private SignStatusTask.SignStatus lastStatus;

        public SignPollWidget(String token) {
            super(activity, ((SignPayData) intentData).pollInterval);
            this.token = token;
            // Starting from null means the first non-null status is always handled.
            lastStatus = null;
        }

        @Override
        public boolean onPollResult(Object object) {
            return handleSignStatus((SignStatusTask.SignStatus) object);
        }

        @Override
        public void onTimeout() {
            new SignPayResultPage(SignPayResultPage.ResultType.UNKNOWN).sendResult(activity);
        }

        @Override
        public Task createTask(TaskCallback callback) {
            return new SignStatusTask(activity, ((SignPayData) intentData).getGameId(), ((SignPayData) intentData).getUserType(), token, false, callback);
        }

        public boolean handleSignStatus(SignStatusTask.SignStatus status) {
            // A null status, or one equal to the last, yields false.
            boolean handled = false;
            // a status is only handled once, when it differs from the previous one
            if (status != null) {
                // Example: the sequence SCANNED, SCANNED, SIGNED reaches handleSignState only for
                // the first SCANNED and for SIGNED.
                if (status != lastStatus) {
                    handled = handleSignState(status);
                    lastStatus = status;
                }
            }
            return handled;
        }
    }
}
