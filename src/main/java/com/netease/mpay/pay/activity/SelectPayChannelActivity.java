/*
 * Drives the payment-channel checkout screen: once the order data arrives, onOrderReady builds a
 * working channel list, merging an Alipay QR-code entry into the plain Alipay entry when their
 * prices match and dropping it when the Alipay app is present. setChannelSelectorVisible then
 * inflates the checkout layout and hosts a landscape or portrait selector fragment over that list.
 * Each selection flows back through selectorListener into refreshAll, which updates the pay
 * buttons, bonus line and price display. The nested AlipayQrFilter keeps the merge outcome, so
 * later requests naming "alipayqr" are redirected to the channel that remains in the list.
 */
package com.netease.mpay.pay.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.pay.fragment3.BaseSelectorFragment;
import com.netease.mpay.pay.fragment3.LandSelectorFragment;
import com.netease.mpay.pay.fragment3.PortSelectorFragment;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.pay.fragment3.data.ChannelStyle;
import com.netease.mpay.pay.listener.PayChannelListener3;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectPayChannelActivity extends BasePayActivity {

    // Maps "alipayqr" channel keys back to "alipay" depending on which channels are present.
    public static class AlipayQrFilter {

        /**
         * Set by update when the listed alipay channel has hasQrCodePay, and forced true by
         * onOrderReady when the Alipay app can pay; it makes resolve send "alipayqr" to "alipay".
         */
        private boolean alipayInstalled = false;
        private boolean qrChannelExists = false;

        private AlipayQrFilter() {
        }

        /**
         * Must run after the channel list is final, because update only captures which entries are
         * present at that moment.
         */
        public static void applyChannels(AlipayQrFilter inst, List<OrderInit.PayChannel> payChannels) {
            inst.update(payChannels);
        }

        public static String resolveChannel(AlipayQrFilter inst, String channelKey) {
            return inst.resolve(channelKey);
        }

        /**
         * Uses the static list lookup, so it sees the merged list passed in rather than the raw
         * order channels.
         */
        private void update(List<OrderInit.PayChannel> payChannels) {
            OrderInit.PayChannel alipay = OrderInit.findChannel(payChannels, "alipay");
            OrderInit.PayChannel alipayQr = OrderInit.findChannel(payChannels, "alipayqr");
            qrChannelExists = (alipayQr != null);
            alipayInstalled = (alipay != null && alipay.hasQrCodePay);
        }

        /**
         * Only "alipayqr" is rewritten; any other key, including null, is returned unchanged. An
         * empty result means neither a merged alipay nor a QR channel exists, which makes the
         * channel lookup in payWithChannelKey fail.
         */
        private String resolve(String channelKey) {
            String result = channelKey;
            if ("alipayqr".equals(channelKey)) {
                if (alipayInstalled) {
                    result = "alipay";
                } else if (!qrChannelExists) {
                    result = "";
                }
            }
            return result;
        }
    }

    /**
     * Keys are app-based channel ids and values are their QR-code counterparts; onOrderReady
     * merges each pair, and this map holds a single pair.
     */
    private static final Map alipayQrAliases = new HashMap() {
        {
            put("alipay", "alipayqr");
        }
    };
    private View rootView;
    private TextView realAmountText;
    private TextView originAmountText;
    private TextView bonusText;
    private Button payButton;
    private Button disabledPayButton;
    private BaseSelectorFragment channelSelector;
    /**
     * Working copy of the order's channels after merging, handed to the selector fragment; it is
     * rebuilt from scratch on each onOrderReady.
     */
    private final List channels = new ArrayList();

    private final AlipayQrFilter filter = new AlipayQrFilter();

    public SelectPayChannelActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Packs game id, user type, account info and order id into the style object the selector
     * fragment receives.
     */
    private ChannelStyle buildSelectorParams() {
        final ChannelStyle selectorParams = new ChannelStyle();
        selectorParams.name = ((PayIntentData3) intentData).getGameId();
        selectorParams.hint = ((PayIntentData3) intentData).getUserType();
        selectorParams.mode = accountInfo;
        selectorParams.label = ((PayIntentData3) intentData).orderId;
        return selectorParams;
    }

    public static void selectChannel(SelectPayChannelActivity activity, OrderInit.PayChannel channel) {
        activity.refreshAll(channel);
    }

    /**
     * Returns true for null, or for an available channel that is not a QR channel; updateButtons
     * shows the active pay button exactly in that case.
     */
    private static boolean isChannelUnavailable(OrderInit.PayChannel channel) {
        return channel == null || ((channel.isAvailable()) && !PayChannelUtils.isQrChannel(channel.id));
    }

    private void updateBonusText(OrderInit.PayChannel item) {

        if (bonusText == null) {
            return;
        }

        if (item != null && item.isAvailable()) {
            String bonus = item.getBonusText();
            if (!TextUtils.isEmpty(bonus)) {
                bonusText.setText(bonus);
                bonusText.setVisibility(View.VISIBLE);
                return;
            }
        }
        bonusText.setText("");
        bonusText.setVisibility(View.GONE);
    }

    /**
     * Without init, an already built screen is kept, so repeated calls do not reinflate the layout
     * or lose the view references.
     */
    private void showCheckstand(boolean init) {
        if (rootView != null && !init) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand3);

        setCloseButtonVisible(true);
        setBackButtonVisible(false);
        setTitle2(useNewCheckStand ? ResourceUtils.getString(activity, R.string.netease_mpay__pay) : "");

        rootView = activity.findViewById(R.id.netease_mpay__pay_checkstand3);
        payButton = activity.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = activity.findViewById(R.id.netease_mpay__pay_disabled);

        realAmountText = activity.findViewById(R.id.netease_mpay__order_amount_real);
        realAmountText.setText(formatPrice(orderInit.getPrice()));
        originAmountText = activity.findViewById(R.id.netease_mpay__order_amount_origin);
        // Strike-through is set once here; updateAmount only fills this view with the undiscounted
        // price when a discount applies.
        originAmountText.setPaintFlags(originAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        bonusText = activity.findViewById(R.id.netease_mpay__product_name_bonus);

        Drawable gameIcon = GameIconLoader.loadIcon(activity);
        if (gameIcon != null && useNewCheckStand) {
            ImageView iconView = activity.findViewById(R.id.netease_mpay__game_icon);
            iconView.setImageDrawable(gameIcon);
        }
        TextView productNameView = activity.findViewById(R.id.netease_mpay__product_name);
        productNameView.setText(orderInit.productName);
        TextView userNameView = activity.findViewById(R.id.netease_mpay__user);
        userNameView.setText(accountInfo.username);

        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Pays with whatever the fragment currently has selected, so nothing is paid
                // before a selector exists or when the choice is unavailable.
                OrderInit.PayChannel channel = getDefaultChannel();
                if (channel == null || !channel.isAvailable()) {
                    SelectPayChannelActivity.showToast(SelectPayChannelActivity.this, ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                    return;
                }
                payByChannel(channel, false);
            }
        }.toListener());
    }

    /**
     * Run after every selection change so buttons, bonus line and amounts all describe the same
     * channel.
     */
    private void refreshAll(OrderInit.PayChannel channel) {
        updateButtons(channel);
        updateBonusText(channel);
        updateAmount(channel);
    }

    @Override
    public void onOrderReady() {
        // Copied rather than used directly so merging and removal below leave orderInit.channels
        // untouched.
        channels.clear();
        channels.addAll(orderInit.channels);

        for (Map.Entry entry : (Set<Map.Entry>) alipayQrAliases.entrySet()) {
            OrderInit.PayChannel alipay = orderInit.findChannel((String) entry.getKey());
            OrderInit.PayChannel alipayQr = orderInit.findChannel((String) entry.getValue());
            // Merging happens only when both entries exist and their prices compare equal as
            // strings; with differing prices both stay listed.
            if (alipay != null && alipayQr != null && TextUtils.equals(alipayQr.getPrice(), alipay.getPrice())) {
                alipay.hasQrCodePay = true;
                int alipayIndex = channels.indexOf(alipay);
                int alipayQrIndex = channels.indexOf(alipayQr);
                if (alipayIndex >= 0 && alipayQrIndex >= 0) {
                    // Keeps the earlier position: for [alipayqr, wechat, alipay], alipay
                    // overwrites slot 0 and index 2 is removed, giving [alipay, wechat]. Removing
                    // by index is valid because alipayIndex is past the slot just written.
                    if (alipayQrIndex < alipayIndex) {
                        channels.set(alipayQrIndex, alipay);
                        channels.remove(alipayIndex);
                    } else {
                        channels.remove(alipayQr);
                    }
                }
                // A default pointing at the merged-away QR entry is moved to its alipay
                // counterpart so the selector can still preselect it.
                if (TextUtils.equals((String) entry.getValue(), orderInit.defaultChannelKey)) {
                    orderInit.defaultChannelKey = (String) entry.getKey();
                }
            }
        }

        // When the Alipay app can pay and QR is not forced, QR payment is dropped from the alipay
        // entry and any leftover QR entry is removed, even if it was not merged above for a price
        // mismatch.
        boolean alipayAppPays = AppInstallChecker.isAlipayInstalled(activity) && !AlipayInstallChecker.isQrCodeForced();
        if (alipayAppPays) {
            OrderInit.PayChannel alipay = OrderInit.findChannel(channels, "alipay");
            OrderInit.PayChannel alipayQr = OrderInit.findChannel(channels, "alipayqr");
            if (alipay != null && alipay.hasQrCodePay) {
                Logger2.info("Reset alipayChannel.hasQrCodePay because alipay is installed");
                alipay.hasQrCodePay = false;
            }
            if (alipay != null && alipayQr != null) {
                Logger2.info("Remove alipayQrChannel because alipay is installed");
                channels.remove(alipayQr);
            }
        }

        // The filter snapshots the final list here, so later key resolution matches what the
        // selector shows.
        AlipayQrFilter.applyChannels(filter, channels);
        // With the Alipay app present and QR not forced, "alipayqr" still maps to the listed alipay
        // channel.
        if (alipayAppPays && OrderInit.findChannel(channels, "alipay") != null) {
            filter.alipayInstalled = true;
        }
    }

    @Override
    public void onEcardAccepted() {
        // Only refreshes an existing selector; before setChannelSelectorVisible has created one
        // there is nothing to update.
        if (channelSelector != null) {
            channelSelector.updateChannels(channels);
            refreshAll(getDefaultChannel());
        }
    }

    @Override
    public void setChannelSelectorVisible(boolean init) {
        // Depends on onOrderReady having filled channels; without order data nothing is shown.
        if (orderInit == null) {
            return;
        }

        showCheckstand(init);
        rootView.setVisibility(View.VISIBLE);
        stateMachine.setState(PayState.STATE_SELECTOR);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        channelSelector = (BaseSelectorFragment) fragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector3);
        // A fragment already attached is reused with the current list unless init asks for a fresh
        // one.
        if (channelSelector != null && !init) {
            channelSelector.updateChannels(channels);
            refreshAll(getDefaultChannel());
            return;
        }
        // Preselects defaultChannelKey, which onOrderReady may already have rewritten from the QR
        // key to the app key.
        BaseSelectorFragment.SelectorParams selectorParams = new BaseSelectorFragment.SelectorParams();
        selectorParams.style = buildSelectorParams();
        selectorParams.channels = channels;
        selectorParams.maxCount = orderInit.channelOptions;
        selectorParams.selectedName = orderInit.defaultChannelKey;
        selectorParams.listener = channelListener;
        selectorParams.onSelectedListener = selectorListener;
        channelSelector = useNewCheckStand ? LandSelectorFragment.create(selectorParams) :
                PortSelectorFragment.newInstance(selectorParams);
        // State loss is allowed so the fragment swap does not throw if the activity has already
        // saved its state.
        fragmentManager.beginTransaction().replace(R.id.netease_mpay__pay_channel_selector3, channelSelector).commitAllowingStateLoss();
    }

    @Override
    public OrderInit.PayChannel getDefaultChannel() {
        // Returns null until a selector fragment exists; callers treat null as no choice.
        return channelSelector != null ? channelSelector.getSelectedChannel() : null;
    }

    public static void showToast(SelectPayChannelActivity activity, String message) {
        activity.toast(message);
    }

    @Override
    public boolean canUseCheckStand(OrderInit.CheckStand channelInitResponse) {
        // Rewrites the response's key in place before the base check, so a merged QR key is
        // checked as "alipay".
        channelInitResponse.channelKey = AlipayQrFilter.resolveChannel(filter, channelInitResponse.channelKey);
        return super.canUseCheckStand(channelInitResponse);
    }

    @Override
    public void payWithChannelKey(String channelKey) {
        // An "alipayqr" request is redirected through the same filter state set in onOrderReady.
        channelKey = AlipayQrFilter.resolveChannel(filter, channelKey);

        // Keys that are absent after merging, including an empty resolved key, are ignored
        // silently.
        if (OrderInit.findChannel(channels, channelKey) == null) {
            return;
        }

        if (channelSelector != null) {
            channelSelector.selectChannel(channelKey);
        }
    }

    private final PayChannelListener3 channelListener = new PayChannelListener3() {

        @Override
        public void onPayResult(OrderInit.PayChannel channel, int statusCode, PaymentResult result, String serviceDocument) {
            createChannelCallback(channel).onPayResult(statusCode, result, serviceDocument);
        }

        @Override
        public void onTaskError(TaskCallback.TaskError error, String errorPage, boolean close, PayActivityBase.RetryCallback callback) {
            handleTaskErrorWithRetry(error, errorPage, close, callback);
        }

        @Override
        public void onPay(OrderInit.PayChannel channel) {
            payByChannel(channel, false);
        }
    };

    private final BaseSelectorFragment.OnSelectedListener selectorListener = new BaseSelectorFragment.OnSelectedListener() {
        @Override
        public void onSelect(ChannelItem channelItem) {
            Logger2.debug("SelectPayChannel3Activity: onSelect: " + channelItem);
            // Looks the id up in the order's full channel set rather than the merged list; a null
            // result still refreshes the view through the null branches.
            selectChannel(SelectPayChannelActivity.this, orderInit.findChannel(channelItem.channelId));
        }
    };

    private void updateAmount(OrderInit.PayChannel item) {
        if (originAmountText != null && realAmountText != null) {
            if (item != null && item.isAvailable()) {
                String discountPrice = item.getDiscountPrice();
                // Example: price "6.00" with discount "5.00" shows 5.00 as the real amount and a
                // struck-through 6.00; without a discount only 6.00 shows and the original line is
                // hidden.
                boolean hasDiscount = TextUtils.isEmpty(discountPrice) == false;
                realAmountText.setText(formatPrice(hasDiscount ? discountPrice : item.getPrice()));
                if (!useNewCheckStand) {
                    realAmountText.setTextColor(ResourceUtils.getColor(hasDiscount ? R.color.netease_mpay__font_p14 : R.color.netease_mpay__font_p33));
                }
                originAmountText.setText(formatPrice(hasDiscount ? item.getPrice() : ""));
                originAmountText.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
            } else {
                // For an unavailable channel the plain channel price is shown, and with no channel
                // the order price is used.
                realAmountText.setText(formatPrice(item != null ? item.getPrice() : orderInit.getPrice()));
                originAmountText.setText("");
                originAmountText.setVisibility(View.GONE);
            }
        }
    }

    private void updateButtons(OrderInit.PayChannel channel) {
        if (isChannelUnavailable(channel)) {
            String buttonTag;
            int textValue;
            // Deposit takes precedence over one-step pay when choosing the label; the tag passed
            // to the tracker records which label was used.
            if (channel != null) {
                if (channel.isDeposit()) {
                    buttonTag = "deposit";
                    textValue = R.string.netease_mpay__goto_prepay;
                } else if (channel.isOneStepPay()) {
                    buttonTag = "one_step_pay";
                    textValue = R.string.netease_mpay__one_step_pay;
                } else {
                    buttonTag = "pay";
                    textValue = R.string.netease_mpay__confirm_pay;
                }
            } else {
                buttonTag = "pay";
                textValue = R.string.netease_mpay__confirm_pay;
            }
            payButton.setText(textValue);
            AnalyticsTracker.getInstance().trackViewClick(payButton, buttonTag);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            // Reached only for a non-null channel that is unavailable or a QR channel: an
            // available QR channel shows the scan-to-pay hint, anything else shows the
            // not-available text.
            disabledPayButton.setText((!PayChannelUtils.isQrChannel(channel.id) || !channel.isAvailable()) ? R.string.netease_mpay__function_not_available : R.string.netease_mpay__scan_qrcode_pay);
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }
}
