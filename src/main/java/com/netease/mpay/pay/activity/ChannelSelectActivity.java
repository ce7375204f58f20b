/*
 * Builds a two-pane checkout in which a channel selector fragment lists the order's pay channels
 * and, for the chosen channel, a payment fragment is shown in a second container.
 * setChannelSelectorVisible inflates the layout through initView, moves the state machine to the
 * selector state, and then either refreshes a selector already attached or installs a new one. The
 * new selector's selection callback updates the shown amount and swaps in a fragment picked by
 * buildChannelFragment. The channelSelectorFragment field is shared by onEcardAccepted,
 * payWithChannelKey and getDefaultChannel, which do nothing or return null until
 * setChannelSelectorVisible has set it.
 */
package com.netease.mpay.pay.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.fragment.PayChannelNonQR2Fragment;
import com.netease.mpay.pay.fragment.PayChannelNonQRFragment;
import com.netease.mpay.pay.fragment.PayChannelQRCodeFragment;
import com.netease.mpay.pay.fragment2.PayChannelSelector2Fragment;
import com.netease.mpay.pay.listener.PayChannelListener2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.GameIconLoader;

public class ChannelSelectActivity extends BasePayActivity {
    /**
     * Also marks that the layout has been inflated: initView skips setContentView while this is
     * non-null, unless a change is required.
     */
    private View checkstandView;
    private TextView orderAmountView;
    /**
     * Null until setChannelSelectorVisible finds or creates the selector; the three delegating
     * methods below check it before use.
     */
    private PayChannelSelector2Fragment channelSelectorFragment;

    public ChannelSelectActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Returns early when the layout exists and no change is required; otherwise setContentView
     * replaces the whole content and the header fields are refilled from orderInit and
     * accountInfo.
     */
    private void initView(boolean changeRequired) {
        if (checkstandView != null && !changeRequired) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand2);
        setCloseButtonVisible(true);
        setBackButtonVisible(false);

        setTitle2(ResourceUtils.getString(activity, R.string.netease_mpay__pay));

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand2);

        orderAmountView = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        // Shows the order's base price first; onChannelSelected later overwrites it with the
        // selected channel's own price.
        orderAmountView.setText(formatPrice(orderInit.getPrice()));

        Drawable icon = GameIconLoader.loadIcon(activity);
        // When the loader returns no icon, the layout's own image is left in place.
        if (icon != null) {
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(icon);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(accountInfo.username);
    }

    @Override
    public void onEcardAccepted() {
        if (channelSelectorFragment != null) {
            // Pushes the current orderInit.channels into the selector so its list matches the
            // order again.
            channelSelectorFragment.updateChannels(orderInit.channels);
        }
    }

    @Override
    public void payWithChannelKey(String channelKey) {
        if (channelSelectorFragment != null) {
            channelSelectorFragment.selectChannel(channelKey);
        }
    }

    @Override
    public OrderInit.PayChannel getDefaultChannel() {
        // Returns null when no selector has been set up yet.
        return channelSelectorFragment != null ? channelSelectorFragment.getSelectedChannel() : null;
    }

    @Override
    public void setChannelSelectorVisible(boolean changeRequired) {
        // Without an order nothing is built and the state is left unchanged, so checkstandView may
        // still be null afterwards.
        if (orderInit == null) {
            return;
        }

        initView(changeRequired);

        checkstandView.setVisibility(View.VISIBLE);

        updateLastPayView();

        stateMachine.setState(PayState.STATE_SELECTOR);

        // Held as a final local so the switch listener below can show or hide the channel info
        // panel.
        final View payChannelInfo = activity.findViewById(R.id.netease_mpay__pay_channel_info2);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A selector already attached to the container is reused and given fresh channels, so a
        // second one is not added. With changeRequired a new selector replaces the one found.
        channelSelectorFragment = (PayChannelSelector2Fragment) fragmentManager.findFragmentById(
                R.id.netease_mpay__pay_channel_selector2);
        if (channelSelectorFragment != null && !changeRequired) {
            channelSelectorFragment.updateChannels(orderInit.channels);
            return;
        }

        channelSelectorFragment = PayChannelSelector2Fragment.newInstance(
                ((PayIntentData3) intentData).getGameId(),
                orderInit.channels,
                orderInit.defaultChannelKey,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        Logger2.info("SelectPayChannel2Activity onPayChannelSelected: " + channel);
                        // Channels can carry different prices, so the amount follows the selected
                        // channel rather than the order.
                        orderAmountView.setText(formatPrice(channel.getPrice()));

                        // Routes errors to the retry handling, toasts to the dialog, and a channel
                        // chosen from inside the payment fragment back into payByChannel.
                        PayChannelListener2 payChannelActionListener = new PayChannelListener2() {
                            @Override
                            public void onTaskError(TaskCallback.TaskError taskError, String message, boolean recoverable, PayActivityBase.RetryCallback retryCallback) {
                                handleTaskErrorWithRetry(taskError, message, recoverable, retryCallback);
                            }

                            @Override
                            public void toast(String message) {
                                getDialog().showToast(message);
                            }

                            @Override
                            public void onPayChannel(OrderInit.PayChannel payChannel) {
                                payByChannel(payChannel, false);
                            }
                        };

                        Fragment payChannelFragment = buildChannelFragment(
                                channel,
                                createChannelCallback(channel),
                                payChannelActionListener);

                        // Each selection replaces the previous payment fragment in the info
                        // container, so only one is attached at a time.
                        fragmentManager.beginTransaction().replace(
                                R.id.netease_mpay__pay_channel_info2,
                                payChannelFragment).commitAllowingStateLoss();
                    }
                },
                new PayChannelSelector2Fragment.OnSwitchListener() {
                    @Override
                    public void onSwitched(boolean toAll) {
                        Logger2.info("SelectPayChannel2Activity onSelector2FragmentSwitched: " + toAll);
                        // Switching to the full list hides the channel info panel; switching back
                        // shows it again.
                        payChannelInfo.setVisibility(toAll ? View.GONE : View.VISIBLE);
                    }
                }).setOptions(orderInit.channelOptions);
        // The new selector replaces whatever fragment held its container, including the one found
        // above when changeRequired is true.
        fragmentManager.beginTransaction().replace(
                R.id.netease_mpay__pay_channel_selector2,
                channelSelectorFragment).commitAllowingStateLoss();
    }

    /**
     * Picks the payment fragment: QR channels get the QR fragment; Alipay without its app gets the
     * QR-fallback fragment when "alipayqr" costs the same; any other case gets the plain non-QR
     * fragment. For example, alipay at "6.00" with alipayqr at "6.00" gives the fallback, while
     * alipayqr at "5.00" falls through to the plain fragment.
     */
    private Fragment buildChannelFragment(final OrderInit.PayChannel channel,
                                          PayActivityBase.PayCallback payCallback,
                                          PayChannelListener2 payChannelActionListener) {
        Fragment fragment = null;

        // One intent bundle per channel, carrying the order id, user id and fromResult flag into
        // whichever fragment is built.
        PayIntentData2 payIntentData = new PayIntentData2(
                ((PayIntentData3) intentData).getCommonData(),
                accountInfo.uid,
                ((PayIntentData3) intentData).orderId,
                channel,
                ((PayIntentData3) intentData).fromResult);

        if (PayChannelUtils.isQrChannel(channel.id)) {
            fragment = PayChannelQRCodeFragment.newInstance(
                    ((PayIntentData3) intentData).getGameId(),
                    accountInfo,
                    payIntentData,
                    channel, payCallback, payChannelActionListener);
        } else if ("alipay".equals(channel.id) && !AppInstallChecker.isAlipayInstalled(activity)) {
            // The missing app is reported whether or not a QR fallback is found.
            AnalyticsTracker.getInstance().reportAppNotInstalled(activity, "alipay");

            // Without the Alipay app, fall back to the QR channel when it has the same price
            final OrderInit.PayChannel qrChannel = orderInit.findChannel("alipayqr");
            // Prices are compared as exact strings, so "6" and "6.00" do not count as equal.
            if (qrChannel != null && TextUtils.equals(qrChannel.getPrice(), channel.getPrice())) {
                fragment = PayChannelNonQR2Fragment.newInstance(
                        ((PayIntentData3) intentData).getGameId(),
                        accountInfo,
                        payIntentData,
                        channel, payCallback, payChannelActionListener)
                        .setPendingChannel(qrChannel);
            }
        }

        // Covers every non-QR channel, plus the Alipay case where no matching QR channel was
        // found.
        if (fragment == null) {
            fragment = PayChannelNonQRFragment.newInstance(
                    ((PayIntentData3) intentData).getGameId(),
                    payIntentData,
                    channel, payCallback, payChannelActionListener);
        }

        return fragment;
    }
}
