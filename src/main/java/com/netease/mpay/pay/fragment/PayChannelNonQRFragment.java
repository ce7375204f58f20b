/*
 * Shows one non-QR payment channel in a start panel and, after a pay click, a finish panel. A pay
 * click forwards the channel to payListener and, for channels that are neither deposit nor in the
 * Alipay family, sets needsRefresh so the next onResume swaps the start panel for the finish
 * panel. The finish panel offers a retry that forwards the channel again and a confirm button that
 * runs PayFinishQueryTask to ask for the order's outcome. That outcome goes to resultHandler as
 * success or channel error, or to a toast when the order has neither. newInstance is the only
 * place collaborators are set.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.pay.listener.PayChannelListener2;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayFinishQueryTask;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class PayChannelNonQRFragment extends Fragment {
    private String orderId;

    private PayIntentData2 payParams;

    private OrderInit.PayChannel payChannel;

    private PayActivityBase.PayCallback resultHandler;
    private PayChannelListener2 payListener;

    /**
     * Armed by a qualifying pay click or setNeedsRefresh and consumed by onResume.
     */
    private boolean needsRefresh = false;

    private View startView;
    /**
     * Hidden until showFinishView runs; holds the retry and confirm-pay controls bound in
     * bindViews.
     */
    private View finishView;

    private Button payButton;
    private Button disabledPayButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr, container, false);
        startView = v.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        finishView = v.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_finish);

        bindViews(v);
        updatePayButtons(payChannel);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before switching, so a later resume switches only if another click
        // armed it again.
        if (needsRefresh) {
            needsRefresh = false;
            showFinishView();
        }
    }

    /**
     * The switch is one-way; no shown code makes the start panel visible again.
     */
    private void showFinishView() {
        startView.setVisibility(View.GONE);
        finishView.setVisibility(View.VISIBLE);
    }

    public static PayChannelNonQRFragment newInstance(String orderId,
                                                      PayIntentData2 payParams,
                                                      OrderInit.PayChannel payChannel,
                                                      PayActivityBase.PayCallback resultHandler,
                                                      PayChannelListener2 payListener) {
        Logger2.debug("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQRFragment fragment = new PayChannelNonQRFragment();
        fragment.orderId = orderId;
        fragment.payParams = payParams;
        fragment.payChannel = payChannel;
        fragment.resultHandler = resultHandler;
        fragment.payListener = payListener;

        return fragment;
    }

    private void bindViews(final View v) {
        final ImageView icon = v.findViewById(R.id.netease_mpay__channel_icon);
        final TextView name = v.findViewById(R.id.netease_mpay__channel_name);

        int size = 2 * getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16);
        ImageRequest.loadInto(icon, payChannel.iconUrl, size,
                payChannel.getDefaultIcon());

        name.setText(payChannel.name);

        // Looked up in the whole view, not inside startView.
        final TextView description = v.findViewById(R.id.netease_mpay__channel_description);
        String descriptionStr = payChannel.description;
        if (TextUtils.isEmpty(descriptionStr)) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(descriptionStr);
        }

        payButton = v.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = v.findViewById(R.id.netease_mpay__pay_disabled);

        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Both a deposit channel and an Alipay-family id keep the flag off, so the start
                // panel stays after those clicks.
                if (!payChannel.isDeposit() && !PayChannelUtils.isAlipayFamily(payChannel.id)) {
                    needsRefresh = true;
                }
                payListener.onPayChannel(payChannel);
            }
        }.toListener());

        // With no description, both pay buttons get the 26 spacing in landscape or the 36 spacing
        // in portrait as bottom margin.
        if (TextUtils.isEmpty(descriptionStr)) {
            int marginResId;
            if (ViewUtils.isLandscape(getContext())) {
                marginResId = R.dimen.netease_mpay__spacing_26;
            } else {
                marginResId = R.dimen.netease_mpay__spacing_36;
            }
            applyButtonMargin(payButton, marginResId);
            applyButtonMargin(disabledPayButton, marginResId);
        }

        // Retry forwards the same channel again without arming needsRefresh, so the finish panel
        // stays visible.
        ViewUtils.prepareClickable((View) v.findViewById(R.id.netease_mpay__channel_finish_retry)).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayChannelNonQRFragment.this.payListener.onPayChannel(payChannel);
            }
        }.toListener());
        ((Button)v.findViewById(R.id.netease_mpay__channel_finish_pay)).setOnClickListener(new SafeClickListener() {
            // The finish panel's confirm button asks for the order's outcome instead of starting a
            // new payment.
            @Override
            public void onSafeClick(View v) {
                runPaymentTask();
            }
        }.toListener());
    }

    private void applyButtonMargin(Button button, int marginResId) {
        // Throws ClassCastException if the button's parent does not use margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(marginResId);
        button.setLayoutParams(lp);
    }

    private void updatePayButtons(OrderInit.PayChannel channel) {
        // A null channel is treated as available with the confirm label; deposit takes priority
        // over one-step when both apply.
        if (channel == null || channel.isAvailable()) {
            int strResId = R.string.netease_mpay__confirm_pay;
            String trackEvent = "pay";
            if (channel != null) {
                if (channel.isDeposit()) {
                    strResId = R.string.netease_mpay__goto_prepay;
                    trackEvent = "deposit";
                } else if (channel.isOneStepPay()) {
                    strResId = R.string.netease_mpay__one_step_pay;
                    trackEvent = "one_step_pay";
                }
            }

            payButton.setText(strResId);
            AnalyticsTracker.getInstance().trackViewClick(payButton, trackEvent);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the order's outcome using the game id, user type and the order id held in payParams.
     */
    private void runPaymentTask() {
        PayFinishQueryTask task = new PayFinishQueryTask(getActivity(),
                payParams.getGameId(),
                payParams.getUserType(),
                payParams.orderId,
                false,
                new TaskCallback() {
                    public void handleResult(PayQueryResponse result) {
                        // Success reports code 0 with no message; failure reports code 1 with the
                        // server message; anything else only shows a toast, so the user can tap
                        // confirm again.
                        if (result.isSuccess()) {
                            resultHandler.onPayResult(0, PaymentResult.SUCCESS, null);
                        } else if (result.isFailed()) {
                            resultHandler.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, result.message);
                        } else {
                            payListener.toast(ResourceUtils.getString(PayChannelNonQRFragment.this.getContext(), R.string.netease_mpay__pay_pay_finish_no_result));
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The task's result must be a PayQueryResponse, or the cast throws
                        // ClassCastException.
                        handleResult((PayQueryResponse) result);
                    }

                    @Override
                    public void onError(TaskError error, final String errorMessage) {
                        // The error goes to the listener with false as its third argument; failure
                        // maps to code 1 and logout to code 3, both with the task's message, while
                        // retry and cancel report nothing.
                        payListener.onTaskError(error, errorMessage, false, new PayActivityBase.RetryCallback() {
                            @Override
                            public void onFailure() {
                                resultHandler.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorMessage);
                            }

                            @Override
                            public void onRetry() {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onLogout() {
                                resultHandler.onPayResult(3, PaymentResult.USER_LOGOUT, errorMessage);
                            }
                        });
                    }
                });
        // Silent mode has to be set before execute for it to apply to this run.
        if (payParams.silentQuery) {
            task.setSilent();
        }
        task.execute();
    }

    public static PayChannelListener2 getPayListener(PayChannelNonQRFragment fragment) {
        return fragment.payListener;
    }

    public static PayActivityBase.PayCallback getResultHandler(PayChannelNonQRFragment fragment) {
        return fragment.resultHandler;
    }

    public static OrderInit.PayChannel getPayChannel(PayChannelNonQRFragment fragment) {
        return fragment.payChannel;
    }

    /**
     * Lets other classes start the outcome query without going through the finish panel's button.
     */
    public static void startPayment(PayChannelNonQRFragment fragment) {
        fragment.runPaymentTask();
    }

    public static boolean setNeedsRefresh(PayChannelNonQRFragment fragment, boolean refresh) {
        // The assignment's value, that is the given flag, is returned.
        return fragment.needsRefresh = refresh;
    }
}
