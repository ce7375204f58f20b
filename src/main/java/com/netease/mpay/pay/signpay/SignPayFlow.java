/*
 * Runs the main sign-pay screen. `onSaveInstanceState` starts `SignPayInitTask`, whose callbacks
 * create a `SignPayView` once and feed it the sign status, the method list and a default method;
 * failures offer retry or end the screen. The view's callbacks do the signing. URL methods open a
 * sign URL and leave a `PendingLaunch` that `onEnterBackground` fires. QR methods launch the QR
 * dispatcher. Paying either confirms the signature and opens the load-result screen, or dispatches
 * the order's first channel when not signed. Every exit goes through `finishWithResult`, which
 * sets the activity result and notifies the intent's callback.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.intent.SignMethodSelectedResult;
import com.netease.mpay.intent.SignPayData;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.SignStatusResp;
import com.netease.mpay.server.response.SignUrlResp;
import com.netease.mpay.task.SignUrlTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.SignConfirmTask;
import com.netease.mpay.task.pay.SignPayInitTask;
import com.netease.mpay.view.content.signpay.SignPayView;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class SignPayFlow extends SignPayBaseFlow {

    private SignPayView signPayView;
    /**
     * Set only after a sign URL opens successfully, and consumed by `onEnterBackground`.
     */
    private PendingLaunch pendingLaunch;

    @Override
    public boolean interceptBack() {
        // Back finishes with code 4 and `USER_CANCEL`; returning true marks the back press as
        // handled.
        finishWithResult(4, PaymentResult.USER_CANCEL);
        return true;
    }

    public SignPayFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onEnterBackground() {
        super.onEnterBackground();

        // Cleared after launching so that a later background entry does not start the load-result
        // screen a second time.
        if (pendingLaunch != null) {
            pendingLaunch.launch();
            pendingLaunch = null;
        }
    }

    @Override
    public SignPayData parseIntent(Intent intent) {
        return new SignPayData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Null status and methods make the init task fetch both; the retry dialog below passes
        // back whatever it already received.
        showSignMethods(null, null);
    }

    private void showSignMethods(final SignStatusResp queryResp, final SignMethodsResp signMethodsResp) {
        new SignPayInitTask(activity, ((SignPayData) intentData).getGameId(), ((SignPayData) intentData).getUserType(),
                ((SignPayData) intentData).orderId, queryResp, signMethodsResp) {

            @Override
            public void onFailure(SignStatusResp queryResp, SignMethodsResp signMethodsResp, TaskCallback.TaskError error, String errorMessage) {
                // Relogin errors offer only OK, ending with code 3 and `USER_LOGOUT`. Other errors
                // offer retry, which reruns with the partial responses, or cancel, which ends with
                // code 4.
                if (error.requiresRelogin()) {
                    getDialog().showAlert(
                            errorMessage,
                            ResourceUtils.getString(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(3, PaymentResult.USER_LOGOUT);
                                }
                            });
                } else {
                    getDialog().show(
                            errorMessage,
                            ResourceUtils.getString(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showSignMethods(queryResp, signMethodsResp);
                                }
                            },
                            ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(4, PaymentResult.USER_CANCEL);
                                }
                            },
                            false
                    );
                }
            }

            @Override
            public void onSignStatus(SignStatusResp.Status result, OrderInit orderInitResp) {
                // Whichever of `onSignStatus` or `onSignMethods` runs first creates the view. If
                // status comes first, the callbacks hold a null methods response, and `onRetryPay`
                // later passes that null to channel selection.
                if (signPayView == null) {
                    signPayView = new SignPayView(activity, orderInitResp,
                            new SignPayCallbacks(null, orderInitResp));
                    signPayView.show();
                }
                signPayView.updateSignStatus(result);
            }

            @Override
            public void onSignMethods(SignMethodsResp response, OrderInit orderInitResp) {
                if (signPayView == null) {
                    signPayView = new SignPayView(activity, orderInitResp,
                            new SignPayCallbacks(response, orderInitResp));
                    signPayView.show();
                }
                // Switching is enabled only with more than one method: two methods give true,
                // while one method or a null list give false.
                signPayView.setMethodSwitchable(null != response && null != response.signMethods
                        && response.signMethods.size() > 1);

                // No default method, whether from a null response or from `getDefault` returning
                // null, ends the screen with an alert and code 4.
                SignMethodsResp.SignMethod signMethod = null != response ? response.getDefault(activity) : null;
                if (null == signMethod) {
                    getDialog().showAlert(
                            ResourceUtils.getString(activity, R.string.netease_mpay__network_err_server),
                            ResourceUtils.getString(activity, R.string.netease_mpay__ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(4, PaymentResult.USER_CANCEL);
                                }
                            });
                } else {
                    signPayView.setSignMethod(signMethod);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        // Request code 3 is the channel-select screen: a selected method replaces the view's
        // method, a `BackEvent` cancels, and any other reply is ignored. For other codes, a
        // `PayStep` ends with its own code and result, and anything else ends with code 2 and
        // `PAY_CHANNEL_UNKNOWN`.
        if (3 == requestCode) {
            if (resultData instanceof SignMethodSelectedResult) {
                if (null != signPayView && null != resultData && resultData instanceof SignMethodSelectedResult) {
                    signPayView.setSignMethod(((SignMethodSelectedResult) resultData).signMethod);
                }
            } else if (resultData instanceof BackEvent) {
                finishWithResult(4, PaymentResult.USER_CANCEL);
            }
        } else if (resultData instanceof PayStep) {
            PayStep payStep = (PayStep) resultData;
            finishWithResult(payStep.resultCode, payStep.paymentResult);
        } else {
            finishWithResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN);
        }
    }

    private void finishWithResult(int resultCode, PaymentResult paymentResult) {
        // Skipped when the activity is already finishing, so the result and callback are not
        // delivered again by a second exit path.
        if (ViewUtils.isFinishing(activity)) {
            return;
        }
        activity.setResult(resultCode);
        activity.finish();
        // The callback is optional and receives the same code and result as the activity, with
        // null as its third argument.
        if (null != intentData) {
            if (null != ((SignPayData) intentData).callback) {
                ((SignPayData) intentData).callback.onFinish(resultCode, paymentResult, null);
            }
        }
    }

    public class SignPayCallbacks implements SignPayView.Callback {

        /**
         * May be null when the view was created from the sign-status callback.
         */
        private SignMethodsResp resp;
        private OrderInit orderInit;

        public SignPayCallbacks(SignMethodsResp resp, OrderInit orderInit) {
            this.resp = resp;
            this.orderInit = orderInit;
        }

        @Override
        public void onMethodChosen(final SignMethodsResp.SignMethod signMethod) {
            if (null == signMethod) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_server));

            } else if (TextUtils.isEmpty(signMethod.packageName)
                    || AppInstallChecker.isAppInstalled(activity, signMethod.packageName)) {
                // URL signing asks the server for a sign URL for this method and order. An empty
                // URL, or one that fails to open, gives a sign-service toast; otherwise the
                // load-result launch is deferred.
                if (CheckstandFlags.SignType.URL == signMethod.signType) {
                    new SignUrlTask(activity, ((SignPayData) intentData).getGameId(), ((SignPayData) intentData).getUserType(),
                            signMethod.id, new TaskCallback() {

                        @Override
                        public void onFailure(TaskError error, String errorMessage) {
                            toast(errorMessage);
                        }

                        public void onQueryResult(SignUrlResp response) {
                            if (TextUtils.isEmpty(response.getSignUrl())
                                    || !ViewUtils.openUrl(activity, response.getSignUrl())) {
                                toast(ResourceUtils.getString(activity, R.string.netease_mpay__sign_service_error));
                            } else {
                                // Not launched here: the launch waits until the activity goes to
                                // the background, and the order id serves as the pay key.
                                pendingLaunch = new PendingLaunch()
                                        .setPayKeyAndMethod(((SignPayData) intentData).orderId, signMethod);
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onQueryResult((SignUrlResp) result);
                        }
                    }).setOrderId(((SignPayData) intentData).orderId).execute();

                } else if (CheckstandFlags.SignType.QR_CODE == signMethod.signType) {
                    // QR signing goes straight to the QR dispatcher, with the order id as the pay
                    // key.
                    launchQrCodeDispatch(signMethod, ((SignPayData) intentData).orderId);

                } else {
                    // Any other sign type is not handled and only shows a server-error toast.
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_server));
                }
            } else {
                // The app the method needs is missing, so a toast names the method and nothing is
                // launched.
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__need_install_app, signMethod.name));
            }
        }

        /**
         * Runs `SignConfirmTask` for the order. Success opens the load-result screen with no sign
         * method. On failure a dialog offers retry, which reruns this method, or cancel, which
         * also opens the load-result screen, so both dialog choices end at that screen.
         */
        private void showRetryDialog() {

            new SignConfirmTask(activity, ((SignPayData) intentData).getGameId(), ((SignPayData) intentData).getUserType(),
                    ((SignPayData) intentData).orderId, new TaskCallback() {

                @Override
                public void onFailure(TaskError error, String errorMessage) {
                    getDialog().show(
                            errorMessage,
                            ResourceUtils.getString(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRetryDialog();
                                }
                            },
                            ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new PendingLaunch().setPayKey(((SignPayData) intentData).orderId).launch();
                                }
                            },
                            false);
                }

                public void onVoidResult(Void result) {
                    new PendingLaunch().setPayKey(((SignPayData) intentData).orderId).launch();
                }

                @Override
                public void onSuccess(Object result) {
                    onVoidResult((Void) result);
                }
            }).execute();
        }

        @Override
        public void onPayResult(SignStatusResp.Status result) {
            // A signed result goes to confirmation. Otherwise only the first channel is
            // dispatched, so an order with three channels uses index 0 with its product id and
            // description. No channels gives a server-error toast.
            if (result.signed) {
                showRetryDialog();

            } else if (null != orderInit && null != orderInit.channels && orderInit.channels.size() >= 1) {
                launchPayChannelDispatch((OrderInit.PayChannel) orderInit.channels.get(0),
                        ((SignPayData) intentData).orderId, orderInit.productId, orderInit.productDes);

            } else {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_server));
            }
        }

        @Override
        public void loadImage(ImageView dst, String imgUrl, int defaultResId, int radiusInDp) {
            // Images load through `ImageRequest` keyed by the intent's game id, with the same
            // radius passed for both corner parameters.
            new ImageRequest(imgUrl, radiusInDp, radiusInDp)
                    .setLoadingResId(defaultResId)
                    .load(activity, ((SignPayData) intentData).getGameId(), dst);
        }

        @Override
        public void onCancelPay() {
            finishWithResult(4, PaymentResult.USER_CANCEL);
        }

        @Override
        public void onCancel() {
            // Both cancel paths end with code 4 and `USER_CANCEL`.
            onCancelPay();
        }

        @Override
        public void onRetryPay() {
            // Reopens channel selection with the methods this callback holds; the reply comes back
            // on request code 3 and is handled in `onActivityResult`.
            SignPayFlow.this.launchSignChannelSelect(resp);
        }
    }

}
