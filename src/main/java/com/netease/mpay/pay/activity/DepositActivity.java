/*
 * Runs the deposit checkout, which shows the user's balance, the deposit amount, an optional
 * needed-balance line and a list of pay channels. The list switches between a compact main view
 * and a paged all-channels view, and both views are backed by one ChannelListAdapterHost, so the
 * selection carries across. The screen is built in onSaveInstanceState, which also sets the
 * deposit flag on PollOrderResultEngine that onStart clears. Selection callbacks keep the enabled
 * and disabled pay buttons in step, and pressing pay calls payWithChannel with the deposit order
 * id. onActivityResult and the two finish methods report outcomes to payManager with a
 * PayStep.NextStep value.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.DepositIntentData;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.adapter.ChannelListAdapterHost;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.engine.PollOrderResultEngine;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositActivity extends PayActivityBase {
    /**
     * Shared by both channel views; each switch reads the current selection from it and passes the
     * id on so the choice is kept.
     */
    private ChannelListAdapterHost adapter;
    /**
     * Paired with disabledPayButton; updatePayButton keeps exactly one of the two visible.
     */
    private Button payButton;
    private Button disabledPayButton;

    public DepositActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears the deposit flag that onSaveInstanceState sets to true.
        PollOrderResultEngine.setInDepositStatus(false);
    }

    @Override
    public DepositIntentData parseIntent(Intent intent) {
        return new DepositIntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        PollOrderResultEngine.setInDepositStatus(true);

        // Without a deposit order the cancel is reported with CONTINUE_PAY and nothing is built;
        // every later step dereferences depositOrder, so this check must come first.
        if (((DepositIntentData) intentData).depositOrder == null) {
            payManager.notifyCancel(PayStep.NextStep.CONTINUE_PAY);
            return;
        }

        activity.setContentView(R.layout.netease_mpay__deposit_checkstand);

        setCloseButtonVisible(true);
        setBackButtonVisible(true);
        setTitle2(ResourceUtils.getString(activity, R.string.netease_mpay__recharge_title));

        // Created before the click listeners and showMainChannel, which all read the selection
        // from it.
        adapter = new ChannelListAdapterHost(activity);

        ((TextView) activity.findViewById(R.id.netease_mpay__username))
                .setText(accountInfo.username);
        ((TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount))
                .setText(((DepositIntentData) intentData).depositOrder.balance + ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_dian));

        TextView priceOfAmountView = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The needed-balance line appears only when a price was passed in; the price goes through
        // OrderInit.parsePrice into the string template, and otherwise the line is hidden.
        if (!TextUtils.isEmpty(((DepositIntentData) intentData).price)) {
            priceOfAmountView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((DepositIntentData) intentData).price)));
            priceOfAmountView.setVisibility(View.VISIBLE);
        } else {
            priceOfAmountView.setVisibility(View.GONE);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__order_amount)).setText(OrderInit.formatAmount(activity, ((DepositIntentData) intentData).orderAmount));

        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);

        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // A missing or unavailable selection only shows a toast asking the user to pick a
                // channel, so pay is never called without a usable channel.
                OrderInit.PayChannel channel = adapter.getSelectedChannel();
                if (channel == null || !channel.isAvailable()) {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                } else {
                    pay(channel);
                }
            }
        }.build());

        // The screen opens on the main view with the order's default channel preselected.
        showMainChannel(((DepositIntentData) intentData).depositOrder, ((DepositIntentData) intentData).depositOrder.defaultChannelId);
    }

    /**
     * A null selection counts as payable and shows the normal button; only a selected but
     * unavailable channel swaps in the disabled one.
     */
    private void updatePayButton(OrderInit.PayChannel channel) {
        if (channel == null || channel.isAvailable()) {
            payButton.setText(R.string.netease_mpay__confirm_deposit);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the full list, rebinds the shared adapter in main-channel mode, and wires the "show
     * more" control; flinging past the end of the list opens the full view too.
     */
    private void showMainChannel(final DepositOrderResp resp, String selected) {
        Logger2.debug(com.netease.ntunisdk.ngplugin.common.StringConcatHelper.concatPair("showMainChannel : ", selected), new Object[]{resp});

        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        adapter.setupAdapter(activity,
                ((DepositIntentData) intentData).getGameId(),
                ChannelListAdapterHost.ChannelType.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                resp.channels,
                selected, resp.defaultChannelId, resp.channelConfig, new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                },
                new ChannelListAdapterHost.OnFlingListener() {
                    @Override
                    public void onFlingPast() {
                        OrderInit.PayChannel channel = adapter.getSelectedChannel();
                        // The current selection id is handed over, so the full view opens with the
                        // same channel selected.
                        showAllChannel(resp, channel != null ? channel.id : null);
                    }
                }, null);

        View showMoreView = (LinearLayout) activity.findViewById(R.id.netease_mpay__show_more_channel);
        // Only in portrait, and only when the parent lays it out with RelativeLayout parameters,
        // the "show more" control gets a bottom margin of space_15.
        if (!ViewUtils.isLandscape(activity) && (showMoreView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showMoreView.getLayoutParams();
            lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_15);
            showMoreView.setLayoutParams(lp);
        }
        showMoreView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                OrderInit.PayChannel channel = adapter.getSelectedChannel();
                showAllChannel(resp, channel != null ? channel.id : null);
            }
        }.build());

        // Syncs the buttons with whatever the adapter selected during setup, which can be the
        // preselected or default channel.
        updatePayButton(this.adapter.getSelectedChannel());
    }

    /**
     * Rebinds the shared adapter in all-channel mode with no fling listener; a state listener
     * swaps the next-page and show-less controls as the list changes.
     */
    private void showAllChannel(final DepositOrderResp resp, String selected) {
        Logger2.debug(com.netease.ntunisdk.ngplugin.common.StringConcatHelper.concatPair("showAllChannel : ", selected), new Object[]{resp});

        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);

        final View nextPageView = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessView = activity.findViewById(R.id.netease_mpay__show_less_channel);
        RecyclerView allChannelList = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);

        adapter.setupAdapter(activity,
                ((DepositIntentData) intentData).getGameId(),
                ChannelListAdapterHost.ChannelType.ALL_PAY_CHANNEL,
                allChannelList,
                resp.channels,
                selected, resp.defaultChannelId, resp.channelConfig, new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                },
                null,
                new ChannelListAdapterHost.OnChannelStateListener() {
                    @Override
                    public void onChanged(boolean hasSelectionOrOverflow) {
                        toggleViews(hasSelectionOrOverflow, nextPageView, showLessView);
                    }
                });

        nextPageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Pages the full list forward through the adapter host's scroll helper.
                ChannelListAdapterHost.scrollToNextPage(allChannelList);
            }
        });

        showLessView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                OrderInit.PayChannel channel = adapter.getSelectedChannel();
                // Returns to the main view keeping the current selection id.
                showMainChannel(resp, channel != null ? channel.id : null);
            }
        }.build());

        updatePayButton(this.adapter.getSelectedChannel());
    }

    /**
     * A true flag shows "show less" and hides "next page", and a false flag does the reverse, so
     * exactly one of the two is visible.
     */
    private void toggleViews(boolean hasNextPageFlag, View nextPageView, View showLessView) {
        nextPageView.setVisibility(hasNextPageFlag ? View.GONE : View.VISIBLE);
        showLessView.setVisibility(hasNextPageFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * Pays against the deposit order id with an empty second argument and a false flag; a result
     * opens the pay-result screen keyed by this channel's id, and an error shows a toast only when
     * its message is non-empty.
     */
    public void pay(final OrderInit.PayChannel channel) {
        payWithChannel(((DepositIntentData) intentData).depositOrder.orderId, "", channel, false,
                new PayActivityBase.PayCallback() {
                    @Override
                    public void onPayResult(int requestCode, PaymentResult result, String returnedData) {
                        openPayResult(new PayIntentData((PayIntentBase) intentData).setOrderId(((DepositIntentData) intentData).depositOrder.orderId).setResult(requestCode, result, returnedData).withChannelKey(channel.id));
                    }

                    @Override
                    public void onPayError(String toastMessage) {
                        if (!TextUtils.isEmpty(toastMessage)) {
                            toast(toastMessage);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        super.onActivityResult(requestCode, resultCode, data, resultData);

        if (resultData instanceof PayStep) {
            PayStep step = (PayStep) resultData;
            // Request code 2 or a finished step leaves the checkstand; request code 0 shows the pay result
            if (2 == requestCode || step.isFinished()) {
                payManager.notifyResult(step.nextStep, step.resultCode, step.paymentResult, step.message);
            } else if (requestCode == 0) {
                // Uses the channel recorded in the returned step, not the one last selected on
                // this screen, to key the result.
                openPayResult((new PayIntentData((PayIntentBase) intentData)).setOrderId(((DepositIntentData) intentData).depositOrder.orderId).setResult(step.resultCode, step.paymentResult, step.message).withChannelKey(step.channel.id));
            }
        }
    }

    @Override
    public void finishToGame() {
        // Closing back to the game is reported as a cancel with next step GAME.
        payManager.notifyCancel(PayStep.NextStep.GAME);
    }

    @Override
    public void finishToOrderResult() {
        // Leaving toward the order result is reported as a cancel whose next step is
        // CONTINUE_DEPOSIT.
        payManager.notifyCancel(PayStep.NextStep.CONTINUE_DEPOSIT);
    }
}
