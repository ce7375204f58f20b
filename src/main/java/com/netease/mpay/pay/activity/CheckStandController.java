/*
 * Runs the payment checkstand screen. On creation it loads the order, and when the first load
 * arrives it chooses how to start paying: a bridge order is submitted at once, a channel named in
 * the intent is paid directly, an enabled one-step channel (alipay first, then epay) gets a guide
 * dialog, and otherwise the channel selector is built. The selector switches one shared adapter
 * host between a main channel list and an all-channel list, and each selection refreshes the pay
 * button and the amount. A CheckStandState phase records the active path, which decides whether
 * errors reopen the selector and whether the result page queries the payment. Payment activity
 * results come back through onActivityResult, which removes a failed channel, reports to the game,
 * opens the result page or reloads the order.
 */
package com.netease.mpay.pay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.adapter.ChannelListAdapterHost;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountFlags;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.ExitPayTask;
import com.netease.mpay.task.pay.OrderInitTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public class CheckStandController extends PayActivityBase {
    private TextView amountText;
    private AccountStorage userStorage;
    /**
     * Created only in selectInitialChannel after the bridge check, so it stays null on the bridge
     * path and is reused across every later selector rebuild.
     */
    private ChannelListAdapterHost channelAdapter;
    /**
     * Null until setupCheckstandView first runs; it also serves as that method's run-once guard.
     */
    private View checkstandView;
    private Button payButton;
    private Button disabledPayButton;
    /**
     * Filled by ChannelLoadCallback and replaced on every reload, so it is null until the first
     * load succeeds.
     */
    private OrderInit orderInit;
    /**
     * Created in onCreate and read by the pay callbacks and finishPayment to decide fallbacks and
     * result querying.
     */
    private CheckStandState checkStandState;

    public CheckStandController(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Needs orderInit to be loaded; it runs only from the first order load and sets INIT before
     * any branch can move the phase on.
     */
    private void selectInitialChannel() {
        checkStandState.setState(CheckStandPhase.STATE_INIT);
        // The bridge branch returns before the adapter is created, so the selector cannot be shown
        // on this path.
        if (orderInit.isBridgeOrder()) {
            submitMPayBridgeOrder(((PayIntentData3) intentData).orderId);
            return;
        }
        String payMethodId = ((PayIntentData3) intentData).channelKey;
        // cannot be designated if no payMethodId
        boolean hasPayMethod = !TextUtils.isEmpty(payMethodId);
        OrderInit.PayChannel designatedChannel = hasPayMethod ? orderInit.findChannel(payMethodId) : null;
        // Created before the designated branch as well, so a later fallback to the selector after
        // a designated error finds an adapter ready.
        channelAdapter = new ChannelListAdapterHost(activity);
        if (hasPayMethod) {
            if (designatedChannel != null) {
                checkStandState.setState(CheckStandPhase.STATE_DESIGNATED);
                if (((PayIntentData3) intentData).onlyDesignatedChannel) {
                    designatedChannel.markDesignated();
                }
                // Passing true sends the channel straight to payWithChannel, skipping the one-step
                // route that startPay would otherwise take.
                startPay(designatedChannel, true);
                return;
            }
            // The intent names a channel that the order does not offer: with the only-designated
            // flag the game receives an error and no selector is shown; without it the code falls
            // through to normal selection.
            if (((PayIntentData3) intentData).onlyDesignatedChannel) {
                payManager.notifyChannelError(PayStep.NextStep.GAME,
                        ResourceUtils.getString(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        OrderInit.PayChannel alipayChannel = orderInit.findChannel("alipay");
        OrderInit.PayChannel epayChannel = orderInit.findChannel("epay");
        // Alipay is checked first, so when both one-step flags are enabled only the alipay guide
        // appears.
        if (alipayChannel != null && orderInit.isAlipayOneStepEnabled()) {
            showOneStepGuide(alipayChannel);
        } else if (epayChannel != null && orderInit.isEpayOneStepEnabled()) {
            showOneStepGuide(epayChannel);
        } else {
            //if cannot be quick pay or designated, setup checkstand
            showChannelSelector();
        }
    }

    /**
     * May run many times, after the guide and after pay errors; the view setup runs once, but the
     * last-pay button and the main list are rebuilt each time, and the selection resets to the
     * order's default channel.
     */
    private void showChannelSelector(){
        setupCheckstandView();
        checkstandView.setVisibility(View.VISIBLE);
        // Must follow setupCheckstandView, and showMainChannel must come after both, because
        // updateConfirmButton needs payButton and amountText to exist.
        setupLastPayButton();
        checkStandState.setState(CheckStandPhase.STATE_SELECTOR);
        showMainChannel(orderInit.defaultChannelKey);
    }

    /**
     * Runs ExitPayTask with the parameter of the current channel; onExit reports a cancel to the
     * game, while onContinue leaves the user on the current screen.
     */
    private void submitPayment() {
        // No adapter exists on the bridge path, so getChannelParam receives null there.
        OrderInit.PayChannel selectedChannel = channelAdapter != null ? channelAdapter.getSelectedChannel() : null;
        String selectedPayMethod = OrderInit.getChannelParam(activity, selectedChannel);
        ExitPayTask paymentTask = new ExitPayTask(activity, selectedPayMethod, userStorage, accountInfo,
                new ExitPayTask.Callback() {
                    @Override
                    public void onExit() {
                        payManager.notifyCancel(PayStep.NextStep.GAME);
                    }

                    @Override
                    public void onContinue() {
                        // do nothing
                    }
                });
        paymentTask.execute();
    }

    /**
     * Null-safe because finishPayment can be reached from the load-retry callback before any order
     * has loaded.
     */
    private String getProductName() {
        return orderInit != null ? orderInit.productName : null;
    }

    @Override
    public void finishToGame() {
        submitPayment();
    }

    @Override
    public void finishToOrderResult() {
        submitPayment();
    }

    /**
     * Hidden first so that each early return leaves it hidden; it is shown only when the order's
     * last channel key names a channel still in orderInit, so a channel removed after an error
     * also drops this shortcut on the next rebuild.
     */
    private void setupLastPayButton() {
        final View lastPayButton = activity.findViewById(R.id.netease_mpay__pay_lastpay);

        lastPayButton.setVisibility(View.GONE);
        if (orderInit == null) {
            return;
        }

        final String lastPayChannel = orderInit.lastChannelKey;
        if (TextUtils.isEmpty(lastPayChannel)) {
            return;
        }

        final OrderInit.PayChannel lastChannel;
        lastChannel = orderInit.findChannel(lastPayChannel);
        if (lastChannel == null) {
            return;
        }
        ImageView payChannelIcon = (ImageView) lastPayButton.findViewById(R.id.netease_mpay__lastpay_icon);
        if (orderInit.showChannelIcons) {
            // 显示图标 icon
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageRequest.loadInto(payChannelIcon, lastChannel.iconUrl, iconSize, lastChannel.getDefaultIcon());
        }
        // In portrait the button is moved to the end, centred vertically with no top margin; the
        // cast assumes a FrameLayout parent.
        if (!ViewUtils.isLandscape((Context)activity)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lastPayButton.getLayoutParams();
            lp.topMargin = 0;
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            lastPayButton.setLayoutParams(lp);
        }
        ViewUtils.applyClickEffect(lastPayButton);
        lastPayButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.getInstance().logTrackedPage(activity, "last_pay_" + lastChannel.id);
                // Passing false means a one-step alipay or epay channel goes through
                // submitOrderForChannel rather than payWithChannel.
                startPay(lastChannel, false);
            }
        });

        lastPayButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the content view only once; later calls return early, so the views, texts and pay
     * listener are never rebound.
     */
    private void setupCheckstandView() {
        if (checkstandView != null) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand);
        setCloseButtonVisible(true);
        setBackButtonVisible(false);
        setTitle2(ResourceUtils.getString(activity, R.string.netease_mpay__pay));

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand);
        amountText = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);

        Drawable gameIcon = GameIconLoader.loadIcon(activity);
        if (gameIcon != null) {
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(gameIcon);
        }
        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(accountInfo.displayName);
        ((TextView) activity.findViewById(R.id.netease_mpay__order_amount_title)).setText(R.string.netease_mpay__pay_title);
        // Shows the order price at first; updateConfirmButton later swaps in the selected
        // channel's price.
        amountText.setText(formatPrice(orderInit.getPrice()));

        //Set PayButton
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A missing or unavailable selection gets a toast and no payment attempt.
                OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                if (selectedChannel == null || !selectedChannel.isAvailable()) {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                    return;
                }
                startPay(selectedChannel, false);
            }
        }.toListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the storage and the state must exist before the load callback can run, since that
        // callback moves the phase and may use the storage through submitPayment.
        userStorage = new AccountStorage(activity, ((PayIntentData3) intentData).getGameId());
        checkStandState = new CheckStandState();

        //Load order data
        loadOrder(true);
    }

    @Override
    public PayIntentData3 parseIntent(Intent intent) {
        return new PayIntentData3(intent);
    }

    /**
     * firstLoad is handed to the callback: true runs selectInitialChannel, while false only
     * refreshes the channels in the existing adapter, as after request code 1.
     */
    private void loadOrder(boolean firstLoad) {
        // 网络加载
        OrderInitTask orderLoadTask = new OrderInitTask(activity, ((PayIntentData3) intentData).getGameId(),
                ((PayIntentData3) intentData).getUserType(), accountInfo.token, ((PayIntentData3) intentData).orderId,
                ViewUtils.isLandscape((Context)activity), new ChannelLoadCallback(this, firstLoad), false);
        orderLoadTask.execute();
    }

    /**
     * Hides the main list and reconfigures the same adapter host for all channels, carrying over
     * the given selection id so the user's choice survives the switch.
     */
    private void showAllChannel(String selectedChannelType) {
        StringBuildHelper.logPair("showAllChannel : ", selectedChannelType);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);

        final View nextPageButton = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessButton = activity.findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView channelList = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelAdapter.setupAdapter(activity, ((PayIntentData3) intentData).getGameId(),
                ChannelListAdapterHost.ChannelType.ALL_PAY_CHANNEL, channelList,
                orderInit.channels, selectedChannelType, orderInit.defaultChannelKey, orderInit.channelOptions,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updateConfirmButton(channel);
                    }
                }, null, new ChannelListAdapterHost.OnChannelStateListener() {
            @Override
            public void onChanged(boolean isNextPage) {
                // The adapter reports whether the list sits on the next page, which swaps the
                // next-page and show-less buttons.
                toggleChannelViews(isNextPage, nextPageButton, showLessButton);
            }
        });
        nextPageButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ChannelListAdapterHost.scrollToNextPage(channelList);
            }
        });
        showLessButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                // Returns to the main list, keeping the current selection.
                showMainChannel(selectedChannel != null ? selectedChannel.id : null);
            }
        }.toListener());

        // Refreshes the button and amount for whatever the newly configured adapter has selected.
        OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
        updateConfirmButton(selectedChannel);
    }

    /**
     * Exactly one of the two buttons is visible: next page before paging, show less after.
     */
    private void toggleChannelViews(boolean isNextPage, View nextPageButton, View showLessButton) {
        nextPageButton.setVisibility(isNextPage ? View.GONE : View.VISIBLE);
        showLessButton.setVisibility(isNextPage ? View.VISIBLE : View.GONE);
    }

    /**
     * Reconfigures the adapter for the main list with the given selection and the order's default
     * key; flinging past the end of the list or pressing show more moves on to the full list with
     * the current selection.
     */
    private void showMainChannel(String selectedChannelType) {
        StringBuildHelper.logPair("showMainChannel : ", selectedChannelType);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        channelAdapter.setupAdapter(activity, ((PayIntentData3) intentData).getGameId(),
                ChannelListAdapterHost.ChannelType.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                orderInit.channels, selectedChannelType, orderInit.defaultChannelKey, orderInit.channelOptions,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updateConfirmButton(channel);
                    }
                }, new ChannelListAdapterHost.OnFlingListener() {
                    @Override
                    public void onFlingPast() {
                        // 全部渠道
                        OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                        showAllChannel(selectedChannel != null ? selectedChannel.id : null);
                    }
                }, null);
        activity.findViewById(R.id.netease_mpay__show_more_channel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
                showAllChannel(selectedChannel != null ? selectedChannel.id : null);
            }
        }.toListener());

        OrderInit.PayChannel selectedChannel = channelAdapter.getSelectedChannel();
        updateConfirmButton(selectedChannel);
    }

    /**
     * Only the alipay and epay ids have a guide; any other channel falls back to the selector.
     */
    private void showOneStepGuide(final OrderInit.PayChannel oneStepChannel) {
        final boolean isAlipayGuide = "alipay".equals(oneStepChannel.id);
        final boolean isEpayGuide = "epay".equals(oneStepChannel.id);
        if (!isAlipayGuide && !isEpayGuide) {
            showChannelSelector();
            return;
        }

        // The phase is set before the dialog is built, so finishPayment later sees the guide state
        // and asks the result page to query the payment.
        checkStandState.setState(isAlipayGuide ? CheckStandPhase.STATE_GUIDE_ALIPAY_ONE_STEP : CheckStandPhase.STATE_GUIDE_EPAY_ONE_STEP);
        String page = isAlipayGuide? "alipay_one_step_pay_guide": "epay_one_step_pay_guide";
        final String guideKey = page;
        int layoutId = R.layout.netease_mpay__pay_one_step_pay_dialog;

        try {
            // 立即支付引导
            final Dialog dialog = SdkFeatureChecker.createAlertDialog(activity, true);
            AnalyticsTracker.getInstance().logPageSwitch2(activity, page);
            // Not cancelable, so the user must pick one of three exits: close runs submitPayment,
            // pay submits the order for this channel, and other dismisses to the selector.
            dialog.setCancelable(false);
            dialog.setContentView(layoutId);
            ImageView payChannelIcon = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView payChannelName = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageRequest.loadInto(payChannelIcon, oneStepChannel.iconUrl, iconSize, oneStepChannel.getDefaultIcon());
            payChannelName.setText(oneStepChannel.name);
            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(oneStepChannel.getPrice()));
            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, guideKey, "close");
                    submitPayment();
                }
            });
            // The dialog window takes the width and height of the content root's layout params
            // when they exist; otherwise its size is left as is.
            ViewGroup.LayoutParams lp = null;
            View content = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            if (content != null) {
                lp = content.getLayoutParams();
            }
            if (lp != null) {
                dialog.getWindow().setLayout(lp.width, lp.height);
            }
            dialog.findViewById(R.id.netease_mpay__one_step_pay)
                    .setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            AnalyticsTracker.getInstance().trackButtonClick(activity, guideKey, "pay");
                            dialog.dismiss();
                            String orderId = ((PayIntentData3) intentData).orderId;
                            submitOrderForChannel(orderId, oneStepChannel, createPayCallback(oneStepChannel));
                        }
                    });
            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay)
                    .setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            AnalyticsTracker.getInstance().trackButtonClick(activity, guideKey, "other");
                            dialog.dismiss();
                            showChannelSelector();
                        }
                    });
        } catch (Exception e) {
            Logger2.debug(e);
            showChannelSelector();
        }
    }

    /**
     * A null selection counts as payable and shows the generic confirm label; deposit takes
     * priority over one-step. For example, an available deposit channel shows the prepay label and
     * is tracked as "deposit", while an unavailable channel shows only the disabled button.
     */
    private void updateConfirmButton(OrderInit.PayChannel selectedChannel) {
        if (selectedChannel == null || selectedChannel.isAvailable()) {
            int textResId = R.string.netease_mpay__confirm_pay;
            String channelName = "pay";
            if (selectedChannel != null) {
                if (selectedChannel.isDeposit()) {
                    textResId = R.string.netease_mpay__goto_prepay;
                    channelName = "deposit";
                } else if (selectedChannel.isOneStepPay()) {
                    textResId = R.string.netease_mpay__one_step_pay;
                    channelName = "one_step_pay";
                }
            }

            payButton.setText(textResId);
            AnalyticsTracker.getInstance().trackViewClick(payButton, channelName);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }

        // Uses the channel's price when one is selected, otherwise the order price.
        amountText.setText(formatPrice(selectedChannel != null ? selectedChannel.getPrice() : orderInit.getPrice()));
    }

    /**
     * Only prefixes the RMB unit string; the value itself is shown exactly as it arrives.
     */
    private String formatPrice(String val) {
        return ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_rmb) + val;
    }

    /**
     * Chooses between three routes: designated payments go to payWithChannel with the designated
     * flag, one-step alipay or epay channels go to submitOrderForChannel, and all others go to
     * payWithChannel without the flag.
     */
    public void startPay(OrderInit.PayChannel selectedChannel, boolean isDesignatedPayment) {
        ChannelPayCallback payCallback = createPayCallback(selectedChannel);

        if (isDesignatedPayment) {
            payWithChannel(((PayIntentData3) intentData).orderId, orderInit.productName, selectedChannel, true, payCallback);
            return;
        }

        if (selectedChannel.isOneStepPay() && PayChannelUtils.isAlipayOrEpay(selectedChannel.id)) {
            submitOrderForChannel(((PayIntentData3) intentData).orderId, selectedChannel, payCallback);
            return;
        }

        payWithChannel(((PayIntentData3) intentData).orderId, orderInit.productName, selectedChannel, false, payCallback);
    }

    /**
     * Captures the channel so the pay result is credited to the channel that started it.
     */
    private ChannelPayCallback createPayCallback(final OrderInit.PayChannel channel) {
        return new ChannelPayCallback() {
            @Override
            public void onPayError(String error) {
                toast(error);
                // The selector is rebuilt only when leaving the guide or the designated path; if
                // it is already showing, the user's current selection is kept.
                if (!checkStandState.isSelectorState()) {
                    showChannelSelector();
                }
            }

            @Override
            public void onChannelResult(String error, OrderInit.PayChannel failedChannel) {
                handlePayError(error, failedChannel);
            }

            @Override
            public void onPayResult(int rc, PaymentResult result, String reason) {
                finishPayment(rc, result, reason, channel);
            }
        };
    }

    /**
     * Removing the channel from orderInit keeps the rebuilt selector and the last-pay button from
     * offering it again; the selector is always shown afterwards.
     */
    private void handlePayError(String error, OrderInit.PayChannel failedChannel) {
        toast(error);
        if (failedChannel != null) {
            orderInit.removeChannel(failedChannel.id);
        }
        showChannelSelector();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        if (!(resultData instanceof PayStep)) {
            return;
        }
        PayStep payActivityResult = (PayStep) resultData;
        // Request code 2 with a failed channel drops that channel; any other code-2 result or
        // finished step goes to the game; otherwise code 0 opens the result page and code 1
        // reloads the order.
        if (2 == requestCode && payActivityResult.channelFailed) {
            handlePayError(payActivityResult.message, payActivityResult.channel);
        } else if (2 == requestCode || payActivityResult.isFinished()) {
            // For login type 2, a result code of 0 or 2 sets the account's hasPaid flag, writing
            // it only when it is not already set.
            if (accountInfo != null && 2 == accountInfo.loginType) {
                if (payActivityResult.resultCode == 0
                        || payActivityResult.resultCode == 2) {
                    // A fresh storage for the same game id, which shadows the field of the same
                    // name.
                    AccountStorage userStorage = new AccountStorage(activity, ((PayIntentData3) intentData).getGameId());
                    AccountFlags userAccount = userStorage.getAccountFlagStore().load();
                    if (null != userAccount && !userAccount.hasPaid) {
                        userAccount.hasPaid = true;
                        userStorage.getAccountFlagStore().save(userAccount);
                    }
                }
            }
            payManager.notifyResult(PayStep.NextStep.GAME, payActivityResult.resultCode,
                    payActivityResult.paymentResult, payActivityResult.message);
        } else {
            if (0 == requestCode) {
                finishPayment(payActivityResult.resultCode, payActivityResult.paymentResult, payActivityResult.message, payActivityResult.channel);
            } else if (1 == requestCode) {
                loadOrder(false);
            }
        }
    }

    /**
     * The result page queries the payment when the guide was shown or the channel is one-step, but
     * never on the designated path. For example, a one-step alipay channel picked from the
     * selector gives true, while the same channel passed as designated gives false.
     */
    private void finishPayment(int rc, PaymentResult result, String reason, OrderInit.PayChannel channel) {
        boolean shouldQueryPayment = (checkStandState.isOneStepGuideState() || (channel != null && channel.isOneStepPay())) && !checkStandState.isDesignatedState();
        openPayResult(new PayIntentData((PayIntentBase) intentData)
                .setOrderId(((PayIntentData3) intentData).orderId)
                .setResult(rc, result, reason)
                .setPayInfo(getProductName(),
                        channel == null ? null : channel.getPrice(),
                        channel == null ? "" : channel.id,
                        shouldQueryPayment));
        checkStandState.setState(CheckStandPhase.STATE_COMPLETE);
    }

    /**
     * Phases of the checkstand flow, read through the CheckStandState predicates.
     */
    public enum CheckStandPhase {
        STATE_INIT,
        STATE_DESIGNATED,
        STATE_GUIDE_ALIPAY_ONE_STEP,
        STATE_GUIDE_EPAY_ONE_STEP,
        STATE_SELECTOR,
        STATE_COMPLETE
    }

    /**
     * The private constructor means only the enclosing controller creates it; each transition is
     * logged.
     */
    public static class CheckStandState {
        private CheckStandPhase phase;

        private CheckStandState() {
        }

        public void setState(CheckStandPhase phase) {
            Logger2.debug("CheckStandState.setState: " + phase);
            this.phase = phase;
        }

        public boolean isOneStepGuideState() {
            return phase == CheckStandPhase.STATE_GUIDE_ALIPAY_ONE_STEP || phase == CheckStandPhase.STATE_GUIDE_EPAY_ONE_STEP;
        }

        public boolean isSelectorState() {
            return phase == CheckStandPhase.STATE_SELECTOR;
        }

        public boolean isDesignatedState() {
            return phase == CheckStandPhase.STATE_DESIGNATED;
        }

    }

    /**
     * A non-static inner class, so it calls the controller's private methods both directly and
     * through owner.
     */
    class ChannelLoadCallback implements TaskCallback {
        final CheckStandController owner;
        final boolean selectInitial;

        public ChannelLoadCallback(CheckStandController controller, boolean selectInitial) {
            this.owner = controller;
            this.selectInitial = selectInitial;
        }

        /**
         * On a reload it feeds the new channels to the existing adapter and refreshes the button,
         * relying on the adapter created during the first load.
         */
        public void onOrderLoaded(OrderInit orderInit){
            owner.orderInit = orderInit;

            if (selectInitial) {
                selectInitialChannel();
            } else {
                channelAdapter.updateChannels(owner.orderInit.channels);
                updateConfirmButton(channelAdapter.getSelectedChannel());
            }
        }

        @Override
        public void onSuccess(Object result) {
            onOrderLoaded((OrderInit) result);
        }

        @Override
        public void onError(TaskError error, String reason) {
            // Passes the error to the controller's shared handler, with a retry callback that can
            // rerun this same load.
            owner.handleTaskError(error, reason, new ChannelLoadRetryCallback(this, reason));
        }

        /**
         * A retry keeps the original selectInitial flag, so a retried first load still picks the
         * initial channel; failure, cancel and logout end through finishPayment with result codes
         * 1, 4 and 3.
         */
        class ChannelLoadRetryCallback implements RetryCallback {
            final ChannelLoadCallback loader;
            final String message;

            public ChannelLoadRetryCallback(ChannelLoadCallback loader, String reason) {
                this.loader = loader;
                this.message = reason;
            }

            @Override
            public void onFailure() {
                finish(1, PaymentResult.ORDER_ERROR, message);
            }

            @Override
            public void onRetry() {
                loader.owner.loadOrder(loader.selectInitial);
            }

            @Override
            public void onCancel() {
                finish(4, PaymentResult.USER_CANCEL, message);
            }

            @Override
            public void onLogout() {
                finish(3, PaymentResult.USER_LOGOUT, message);
            }

            private void finish(int rc, PaymentResult result, String reason) {
                loader.owner.finishPayment(rc, result, reason, null);
            }
        }
    }
}
