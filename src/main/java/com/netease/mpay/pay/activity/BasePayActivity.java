/*
 * Runs a checkout screen for one order. onCreate builds the account storage, the state tracker,
 * the result-polling engine and the observer, then requests the order, and every later step waits
 * for that request's callback. Once the order arrives it is cached, the onOrderReady hook runs,
 * and selectDefaultChannel picks the first path that applies: a bridge order, a designated
 * channel, a one-step or guide dialog for the "alipay" or "epay" channel, or the channel selector.
 * The current path is kept in CheckStandState, and handleChannelError and startPayResult read it
 * to decide whether to fall back to the selector and whether a later result is ignored. Subclasses
 * supply the selector view, the default channel, payment by channel key and the reaction to
 * refreshed ecard info, and results from other screens arrive through onActivityResult.
 */
package com.netease.mpay.pay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntentData;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.engine.PollOrderResultEngine;
import com.netease.mpay.pay.observer.PayObserver;
import com.netease.mpay.server.response.EcardInfo;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountFlags;
import com.netease.mpay.task.EcardInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.CheckStandTask;
import com.netease.mpay.task.pay.OrderInitTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

/**
 * 收银台基类: 拉取订单后依次尝试指定支付方式、单步支付引导、支付引导，否则显示收银台列表，并转交支付结果。
 */
public abstract class BasePayActivity extends PayActivityBase {
    /**
     * Holds a single PayState, and every query compares it with one or two constants. The field
     * starts null, so every query returns false until selectDefaultChannel sets STATE_INIT.
     */
    public static class CheckStandState {
        private PayState state;
        public void setState(PayState state) {
            Logger2.debug("CheckStandState.setState: " + state);
            this.state = state;
        }
        /**
         * True for both ways of reaching one-step "alipay" payment: the guide dialog, or a
         * one-step channel chosen through payByChannel. In either state startPayResult keeps the
         * engine polling.
         */
        public boolean isAlipayOneStep() {
            return isAlipayOneStepGuide() || isAlipayOneStepSelector();
        }
        public boolean isComplete() {
            return state == PayState.STATE_COMPLETE;
        }
        public boolean isDesignated() {
            return state == PayState.STATE_DESIGNATED;
        }
        public boolean isEpayOneStep() {
            return isEpayOneStepGuide() || isEpayOneStepSelector();
        }
        public boolean isAlipayGuide() {
            return state == PayState.STATE_GUIDE_ALIPAY;
        }
        public boolean isAlipayOneStepGuide() {
            return state == PayState.STATE_GUIDE_ALIPAY_ONE_STEP;
        }
        public boolean isEpayGuide() {
            return state == PayState.STATE_GUIDE_EPAY;
        }
        public boolean isEpayOneStepGuide() {
            return state == PayState.STATE_GUIDE_EPAY_ONE_STEP;
        }
        /**
         * Covers only the plain guide dialogs. The one-step guide states are excluded, so
         * handleChannelError handles them through its own one-step branches.
         */
        public boolean isGuide() {
            return isAlipayGuide() || isEpayGuide();
        }
        public boolean isSelector() {
            return state == PayState.STATE_SELECTOR;
        }
        public boolean isAlipayOneStepSelector() {
            return state == PayState.STATE_SELECTOR_ALIPAY_ONE_STEP;
        }
        public boolean isEpayOneStepSelector() {
            return state == PayState.STATE_SELECTOR_EPAY_ONE_STEP;
        }
    }

    /**
     * Created in onCreate and reset to STATE_INIT at each default selection, including one after a
     * retried order request.
     */
    protected CheckStandState stateMachine;

    /**
     * Queue for DeferredChannelCallback. PayChannelCallback posts "epay" and "ecard" results here
     * instead of handling them at once.
     */
    protected PayObserver observer;

    protected boolean useNewCheckStand;

    /**
     * Polls for the order result. Its result handler and error-dialog listener are wired in
     * onCreate and lead back into startPayResult and handleTaskErrorWithRetry.
     */
    protected PollOrderResultEngine engine;

    /**
     * Null until OrderInitTask succeeds. Several methods below dereference it without a check, so
     * they may only run after the order has loaded.
     */
    protected OrderInit orderInit;

    protected AccountStorage storage;

    /**
     * STATE_INIT is set when selection starts. STATE_COMPLETE is set once a result screen opens
     * outside the "alipay" one-step states. The other values record which dialog or selector path
     * the user took.
     */
    public enum PayState {
        STATE_INIT,
        STATE_DESIGNATED,
        STATE_GUIDE_ALIPAY_ONE_STEP,
        STATE_GUIDE_EPAY_ONE_STEP,
        STATE_GUIDE_ALIPAY,
        STATE_GUIDE_EPAY,
        STATE_SELECTOR,
        STATE_SELECTOR_ALIPAY_ONE_STEP,
        STATE_SELECTOR_EPAY_ONE_STEP,
        STATE_COMPLETE,
    }

    /**
     * Shows a non-cancelable one-step pay dialog for the "alipay" or "epay" channel; any other id
     * goes straight to the selector. "Pay" submits the order directly with a channel callback, and
     * "other" opens the selector. "Close" opens the check stand with fromState true, so the
     * stand's own callback channel is skipped. If building the dialog throws, the error is logged
     * and the selector is shown instead.
     */
    private void showOneStepGuide(final OrderInit.PayChannel channel) {
        final boolean isAlipay = "alipay".equals(channel.id);
        final boolean isEpay = "epay".equals(channel.id);
        final String trackKey;

        if (!isAlipay && !isEpay) {
            showChannelSelector();
            return;
        }

        // The state is set before the dialog is built. It therefore stays a one-step guide state
        // even when the dialog fails or the user switches to the selector, and handleChannelError
        // and startPayResult read it later.
        stateMachine.setState(isAlipay ? PayState.STATE_GUIDE_ALIPAY_ONE_STEP : PayState.STATE_GUIDE_EPAY_ONE_STEP);

        if (isAlipay) {
            trackKey = "alipay_one_step_pay_guide";
        }
        else {
            trackKey = "epay_one_step_pay_guide";
        }

        try {
            final Dialog dialog = SdkFeatureChecker.createAlertDialog(activity, true);
            AnalyticsTracker.getInstance().logPageSwitch2(activity, trackKey);

            // The back key cannot dismiss the dialog, so the user must choose one of its three
            // buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.netease_mpay__pay_one_step_pay_dialog);
            ((TextView) dialog.findViewById(R.id.netease_mpay__channel_name)).setText(channel.name);
            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(channel.getPrice()));
            ImageView iconView = ((ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon));
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            // The icon is requested at twice the netease_mpay__ic_22 dimension, e.g. 88 px when
            // that dimension resolves to 44 px. The channel's default icon resource is passed as
            // the fallback.
            int channelIconSize = iconSize * 2;
            int fallbackResId = channel.getDefaultIcon();
            ImageRequest.loadInto(iconView, channel.iconUrl, channelIconSize, fallbackResId);
            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, trackKey, "close");
                    openCheckStandWith(BasePayActivity.this, true);
                }
            });

            // Sizes the dialog window to the layout params declared on the content root, so the
            // layout's width and height apply to the whole window. This is skipped when the view
            // or its params are missing.
            LinearLayout contentView = ((LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content));
            ViewGroup.LayoutParams params = null;
            if (null != contentView) {
                params = contentView.getLayoutParams();
            }
            if (null != params) {
                dialog.getWindow().setLayout(params.width, params.height);
            }

            dialog.findViewById(R.id.netease_mpay__one_step_pay).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, trackKey, "pay");
                    // Unlike the guide dialog, this path calls submitOrderForChannel directly
                    // rather than payByChannel, and it does not call waitForEngine here.
                    dialog.dismiss();
                    ChannelPayCallback cb = createChannelCallback(channel);
                    submitOrderForChannel(((PayIntentData3) getIntentData(BasePayActivity.this)).orderId, channel, cb);
                }
            });

            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, trackKey, "other");
                    dialog.dismiss();
                    showChannelSelector();
                }
            });

        } catch (Exception e) {
            Logger2.error(e);
            showChannelSelector();
        }
    }

    /**
     * Follows the same dialog flow as showOneStepGuide for the "alipay" or "epay" channel, and
     * also shows the game icon and the username. Its pay button goes through payByChannel(channel,
     * false), which starts polling and still submits directly when the channel is a one-step
     * "alipay" or "epay" channel.
     */
    private void showAlipayGuide(final OrderInit.PayChannel channel) {
        final boolean isAlipay = "alipay".equals(channel.id);
        final boolean isEpay = "epay".equals(channel.id);
        final String trackKey;

        if (!isAlipay && !isEpay) {
            showChannelSelector();
            return;
        }

        // isGuide reports both of these states, so a later channel error from this path always
        // returns to the selector.
        stateMachine.setState(isAlipay ? PayState.STATE_GUIDE_ALIPAY : PayState.STATE_GUIDE_EPAY);

        if (isAlipay) {
            trackKey = "alipay_guide";
        }
        else {
            trackKey = "epay_guide";
        }

        try {
            final Dialog dialog = SdkFeatureChecker.createAlertDialog(activity, true);
            AnalyticsTracker.getInstance().logPageSwitch2(activity, trackKey);

            dialog.setCancelable(false);
            dialog.setContentView(R.layout.netease_mpay__pay_alipay_guide_dialog);

            ((TextView) dialog.findViewById(R.id.netease_mpay__channel_name)).setText(channel.name);
            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(channel.getPrice()));
            ImageView iconView = ((ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon));
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            int channelIconSize = iconSize * 2;
            int fallbackResId = channel.getDefaultIcon();
            ImageRequest.loadInto(iconView, channel.iconUrl, channelIconSize, fallbackResId);

            // The game icon is optional; when none loads, the layout's own image stays.
            Drawable icon = GameIconLoader.loadIcon(activity);
            if (null != icon) {
                ((ImageView) dialog.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(icon);
            }
            ((TextView) dialog.findViewById(R.id.netease_mpay__user)).setText(accountInfo.username);

            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, trackKey, "close");
                    openCheckStandWith(BasePayActivity.this, true);
                }
            });

            LinearLayout contentView = ((LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_alipay_guide_content));
            ViewGroup.LayoutParams params = null;
            if (null != contentView) {
                params = contentView.getLayoutParams();
            }
            if (null != params) {
                dialog.getWindow().setLayout(params.width, params.height);
            }

            dialog.findViewById(R.id.netease_mpay__alipay_pay).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, trackKey, "pay");
                    dialog.dismiss();
                    payByChannel(channel, false);
                }
            });

            dialog.findViewById(R.id.netease_mpay__no_use_alipay_pay).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AnalyticsTracker.getInstance().trackButtonClick(activity, trackKey, "other");
                    dialog.dismiss();
                    showChannelSelector();
                }
            });
        } catch (Exception e) {
            Logger2.error(e);
            showChannelSelector();
        }
    }

    /**
     * Reached from PayChannelCallback.onPayError. For "weixinpay" and "douyinpay" it shows a fixed
     * not-installed message instead of the given one; any other channel shows the given message.
     * The selector is requested unless the state is already STATE_SELECTOR, and only after that
     * does the QR payment start.
     */
    private void showChannelNotInstalled(String message, OrderInit.PayChannel channel) {
        boolean isWechat = "weixinpay".equals(channel.id);
        boolean isDouyin = "douyinpay".equals(channel.id);
        if(isWechat) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__weixinpay_weixin_not_install2));
        } else if (isDouyin) {
            toast(ResourceUtils.getString(activity, R.string.netease_mpay__douyinpay_douyin_not_install2));
        } else {
            toast(message);
        }
        if (!stateMachine.isSelector()) {
            showChannelSelector();
        }
        // 未安装客户端时改用对应的扫码支付
        if (isWechat) {
            payWithChannelKey("weixinpayqr");
        } else if (isDouyin) {
            payWithChannelKey("douyinpayqr");
        }
    }

    /**
     * Shows the message, then decides whether to return to the selector. In a one-step guide state
     * the failing channel is removed and the selector is always shown. In a one-step selector
     * state the selector is shown only when removeChannel returns true. Otherwise, and for a null
     * channel, it is shown only in the designated or plain guide states. Example: STATE_GUIDE_EPAY
     * with a failed channel gives forceChannelSelector false, but isGuide is true, so the selector
     * opens; STATE_INIT leaves the screen unchanged.
     */
    private void handleChannelError(String message, OrderInit.PayChannel channel) {
        toast(message);
        boolean forceChannelSelector;
        if (null != channel) {
            boolean isOneStep = stateMachine.isAlipayOneStep();
            forceChannelSelector = true;
            if (isOneStep) {
                if (stateMachine.isAlipayOneStepGuide()) {
                    orderInit.removeChannel(channel.id);
                }
                else {
                    forceChannelSelector = orderInit.removeChannel(channel.id);
                }
            }
            else {
                if (stateMachine.isEpayOneStep()) {
                    if (stateMachine.isEpayOneStepGuide()) {
                        orderInit.removeChannel(channel.id);
                    }
                    else {
                        forceChannelSelector = orderInit.removeChannel(channel.id);
                    }
                }
                else {
                    forceChannelSelector = false;
                }
            }
        }
        else {
            forceChannelSelector = false;
        }

        if (forceChannelSelector || stateMachine.isDesignated() || stateMachine.isGuide()) {
            showChannelSelector();
        }
    }

    /**
     * Every cast of intentData to PayIntentData3 in this class relies on this returning that type.
     */
    @Override
    public PayIntentData3 parseIntent(Intent intent){
        return new PayIntentData3(intent);
    }

    public BasePayActivity(FragmentActivity _activity) {
        super(_activity);
    }

    /**
     * Called with false by showChannelSelector and with true by onRestart once the order has
     * loaded. What each value shows is up to the subclass.
     */
    public abstract void setChannelSelectorVisible(boolean visible);

    /**
     * The storage, state tracker and engine must exist before requestOrderInit, because its
     * callback caches the engine and selectDefaultChannel writes the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new AccountStorage(activity, ((PayIntentData3)intentData).getGameId());
        stateMachine = new CheckStandState();
        engine = new PollOrderResultEngine(activity, (PayIntentData3) intentData, new PollOrderResultEngine.OrderResultHandler() {
            @Override
            public void onPayResult(int code, PaymentResult payResult, String message) {
                // Polling results that arrive before the order loads are dropped. Otherwise a
                // placeholder channel with an empty id and the order's default result texts is
                // passed on. A non-empty resultDetail on the inherited result field replaces the
                // default detail.
                if (null == orderInit) {
                    return;
                }
                OrderInit.PayChannel channel = new OrderInit.PayChannel();
                channel.id = "";
                channel.resultInfo = orderInit.defaultResultInfo;
                channel.resultDetail = orderInit.defaultResultDetail;
                if (null != result && !TextUtils.isEmpty(result.resultDetail)) {
                    channel.resultDetail = result.resultDetail;
                }
                BasePayActivity.notifyResult(BasePayActivity.this, code, payResult, message, channel);
            }
        }, new PollOrderResultEngine.PayDialogListener() {
            @Override
            public void showPayDialog(TaskCallback.TaskError taskError, final String message, final boolean needHandoverSingleOrder, final RetryCallback retryCallback) {
                // Polling errors reuse the shared retry-dialog handling, with the handover flag
                // and the retry callback passed through unchanged.
                handleTaskErrorWithRetry(taskError, message, needHandoverSingleOrder, retryCallback);
            }
        });
        observer = new PayObserver(activity);
        useNewCheckStand = SdkFeatureChecker.isLandscapeConfig(activity);
        // The request is asynchronous; the rest of the flow starts only from its callback.
        requestOrderInit();
        SdkFeatureChecker.preloadEpayH5(activity);
    }


    /**
     * Turns on the engine's static polling switch before each poll and passes 3000 ms to
     * pollOrderResult. payByChannel calls it after every payment it starts, except a QR channel on
     * the designated path.
     */
    public void waitForEngine() {
        PollOrderResultEngine.setCanStartPolling(true);
        engine.pollOrderResult(3000L);
    }

    /**
     * Called from startPayResult when the flow completes outside the "alipay" one-step states.
     */
    public void stopEngine() {
        engine.stopPollOrderResult();
    }

    /**
     * When fromState is false and the stand is usable, the stand's callback key, payload and
     * parameter are used. When fromState is true or the stand is unusable, the default channel's
     * parameter is used with empty callback values. On confirm only the first case pays: it looks
     * up the stand's channel key in the PayContext cache, pays a QR channel by key and any other
     * channel through payByChannel, and does nothing if the key is not found. On exit the payment
     * is cancelled back to the game.
     */
    private void openCheckStand(boolean fromState) {
        final String callbackChannelKey;
        final String callbackChannelPayload;
        final String cpk;
        final boolean hasCallbackChannel;
        // Requires a loaded order; the stand is captured by the confirm callback.
        final OrderInit.CheckStand stand = orderInit.checkStand;

        if ((!fromState) && canUseCheckStand(stand)) {
            callbackChannelKey = stand.getCallbackKey(activity);
            callbackChannelPayload = stand.getCallbackPayload(activity);
            cpk = OrderInit.getCheckStandParam(this.activity, stand);

            hasCallbackChannel = true;
        } else {
            OrderInit.PayChannel channel = getDefaultChannel();
            cpk = OrderInit.getChannelParam(this.activity, channel);
            hasCallbackChannel = false;
            callbackChannelKey = "";
            callbackChannelPayload = "";
        }
        final boolean flag = hasCallbackChannel;
        new CheckStandTask(activity, cpk, storage, accountInfo, new CheckStandTask.Callback() {
            @Override
            public void onConfirm() {
                if (flag) {
                    OrderInit.PayChannel channel1 = PayContext.getInstance().findChannel(stand.channelKey);
                    if (null != channel1) {
                        if (PayChannelUtils.isQrChannel(channel1.id)) {
                            payWithChannelKey(channel1.id);
                        } else {
                            payByChannel(channel1, false);
                        }
                    }
                }
            }

            @Override
            public void onExit() {
                payManager.notifyCancel(PayStep.NextStep.GAME);
            }
        }).setCallbackKey(callbackChannelKey).setCallbackPayload(callbackChannelPayload).execute();
    }

    /**
     * Both finishToGame and finishToOrderResult route here, so leaving the flow first shows the
     * check stand with its callback channel allowed.
     */
    private void openCheckStandDefault() {
        openCheckStand(false);
    }

    /**
     * Clears the cached order on every start; only the OrderInitTask callback fills the cache
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        PayContext.getInstance().clearOrderInit();
    }

    /**
     * When the user returns to the screen, the selector is requested with true, but only once an
     * order has loaded.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (null != orderInit) {
            setChannelSelectorVisible(true);
        }
    }

    @Override
    public void finishToGame() {
        openCheckStandDefault();
    }

    @Override
    public void finishToOrderResult() {
        openCheckStandDefault();
    }

    /**
     * Puts the unit string directly before the price with no separator, e.g. a unit of "¥" and a
     * price of "6.00" give "¥6.00".
     */
    public String formatPrice(String price) {
        return ResourceUtils.getString(activity,R.string.netease_mpay__price_unit_rmb) + price;
    }

    /**
     * Returns null before the order loads. startPayResult passes the value straight into the
     * result screen's pay info.
     */
    public String getProductName() {
        if (null != orderInit) {
            return orderInit.productName;
        }
        return null;
    }

    /**
     * Hides the last-pay entry first, so it stays hidden when no order is loaded, the last channel
     * key is empty, or the key matches no channel. Otherwise it loads the icon when channel icons
     * are enabled, adds a bottom margin in portrait, applies the theme and shows the entry.
     * Tapping a QR channel pays by key, first showing a tip if that channel is also the default;
     * any other channel goes through payByChannel.
     */
    public void updateLastPayView() {
        View layout = activity.findViewById(R.id.netease_mpay__pay_lastpay);
        layout.setVisibility(View.GONE);
        if (null == orderInit) {
            return;
        }

        final String lastChannelKey = orderInit.lastChannelKey;
        if (TextUtils.isEmpty(lastChannelKey)) {
            return;
        }

        final OrderInit.PayChannel lastChannel = orderInit.findChannel(lastChannelKey);
        if (null ==  lastChannel) {
            return;
        }

        ImageView lastView = (ImageView)layout.findViewById(R.id.netease_mpay__lastpay_icon);
        if (orderInit.showChannelIcons) {
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            int lastIconSize = 2 * iconSize;
            int fallbackResId = lastChannel.getDefaultIcon();
            com.netease.mpay.widget.media.ImageRequest.loadInto(lastView, lastChannel.iconUrl, lastIconSize, fallbackResId);
        }

        if (!ViewUtils.isLandscape((Context)activity)) {
            // The cast requires the entry's parent to use FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_125);
            layout.setLayoutParams(params);
        }

        ViewUtils.applyTheme(layout);
        layout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AnalyticsTracker.getInstance().logTrackedPage(activity, "last_pay_" + lastChannel.id);
                if (PayChannelUtils.isQrChannel(lastChannel.id)) {
                    OrderInit.PayChannel channel = getDefaultChannel();
                    if (null != channel && TextUtils.equals(channel.id, lastChannel.id)) {
                        BasePayActivity.showToast(BasePayActivity.this, ResourceUtils.getString(activity, R.string.netease_mpay__qrcode_pay_tips));
                    }
                    payWithChannelKey(lastChannel.id);
                }
                else {
                    payByChannel(lastChannel, false);
                }
            }
        });
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the order using the intent's game id, user type and order id, the account token and
     * the current orientation. On success the order is stored and cached in PayContext together
     * with the engine, then onOrderReady runs before default selection starts. On error, retry
     * repeats this request, while failure, cancel and logout end the payment with codes 1, 4 and 3
     * and a null channel.
     */
    private void requestOrderInit() {
        new OrderInitTask(activity, ((PayIntentData3) intentData).getGameId(), ((PayIntentData3) intentData).getUserType(), accountInfo.token, ((PayIntentData3) intentData).orderId, ViewUtils.isLandscape((Context)activity), new TaskCallback() {
            public void onOrderInit(OrderInit _orderInit) {
                orderInit = _orderInit;

                PayContext.getInstance().cacheOrderInit(orderInit, engine);

                // Checked only when assertions are enabled.
                assert !orderInit.channels.contains(null) : "List contains null elements";

                onOrderReady();
                runDefaultSelection(BasePayActivity.this);
            }

            @Override
            public void onSuccess(Object data) {
                onOrderInit((OrderInit) data);
            }

            @Override
            public void onError(TaskError error, final String message) {
                handleTaskError(error, message, new RetryCallback() {
                    private void finishWith(int code, PaymentResult payResult, String message) {
                        BasePayActivity.notifyResult(BasePayActivity.this, code, payResult, message, null);
                    }

                    @Override
                    public void onFailure() {
                        finishWith(1, PaymentResult.ORDER_ERROR, message);
                    }

                    @Override
                    public void onRetry() {
                        retryOrderInit(BasePayActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        finishWith(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void onLogout() {
                        finishWith(3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }
        }, false).execute();
    }

    /**
     * Refreshes the "ecard" channel; it is started by onActivityResult for request code 1 and by
     * its own retry. A negative balance or a missing "ecard" channel leaves everything unchanged.
     * Otherwise the info is applied to the channel and onEcardAccepted runs. Unless retried,
     * errors end the whole payment with the same codes as the order request.
     */
    private void requestEcardInfo() {
        new EcardInfoTask(activity, ((PayIntentData3) intentData).getGameId(), ((PayIntentData3) intentData).getUserType(), accountInfo.token, ((PayIntentData3) intentData).orderId, new TaskCallback() {
            public void onEcardInfo(EcardInfo info) {
                if (info.balance < 0) {
                    return;
                }
                OrderInit.PayChannel channel = orderInit.findChannel("ecard");
                if (channel == null) {
                    return;
                }
                info.applyTo(channel);
                onEcardAccepted();
            }

            @Override
            public void onSuccess(Object data) {
                onEcardInfo((EcardInfo) data);
            }

            @Override
            public void onError(TaskError error, final String message) {
                handleTaskError(error, message, new RetryCallback() {
                    private void finishWith(int code, PaymentResult payResult, String message) {
                        BasePayActivity.notifyResult(BasePayActivity.this, code, payResult, message, null);
                    }

                    @Override
                    public void onFailure() {
                        finishWith(1, PaymentResult.ORDER_ERROR, message);
                    }

                    @Override
                    public void onRetry() {
                        retryEcardInfo(BasePayActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        finishWith(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void onLogout() {
                        finishWith(3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }
        }).execute();
    }

    /**
     * Hook that runs after the order is stored and cached but before default selection; it is
     * empty by default.
     */
    public void onOrderReady() {

    }

    /**
     * Overridable test of whether openCheckStand may use the stand's callback channel.
     */
    public boolean canUseCheckStand(OrderInit.CheckStand stand) {
        return stand.isAvailable();
    }

    /**
     * usingSelected is true only on the designated path. There the channel is paid with the
     * selected flag, and polling starts only for a non-QR channel. Otherwise a QR channel only
     * starts polling here; a one-step "alipay" or "epay" channel records the matching selector
     * state and submits the order directly; every other channel goes through payWithChannel.
     * Example: a designated one-step "alipay" channel takes the first branch, so the state stays
     * STATE_DESIGNATED.
     */
    public void payByChannel(OrderInit.PayChannel channel, boolean usingSelected) {
        final ChannelPayCallback cb = createChannelCallback(channel);
        if (usingSelected) {
            payWithChannel(((PayIntentData3) intentData).orderId, orderInit.productName, channel, true, cb);
            if (!PayChannelUtils.isQrChannel(channel.id)) {
                waitForEngine();
            }
            return;
        }
        if (PayChannelUtils.isQrChannel(channel.id)) {
            waitForEngine();
            return;
        }
        if (channel.isOneStepPay() && PayChannelUtils.isAlipayOrEpay(channel.id)) {
            if ("alipay".equals(channel.id)) {
                stateMachine.setState(PayState.STATE_SELECTOR_ALIPAY_ONE_STEP);
            }
            else if ("epay".equals(channel.id)) {
                stateMachine.setState(PayState.STATE_SELECTOR_EPAY_ONE_STEP);
            }
            submitOrderForChannel(((PayIntentData3) intentData).orderId, channel, cb);
            waitForEngine();
        } else {
            payWithChannel(((PayIntentData3) intentData).orderId, orderInit.productName, channel, false, cb);
            waitForEngine();
        }
    }

    /**
     * Overridable; the default callback is bound to this screen and to the given channel.
     */
    public ChannelPayCallback createChannelCallback(OrderInit.PayChannel channel) {
        return new PayChannelCallback(this, channel);
    }

    /**
     * Takes the first path that applies, in this order. A bridge order is submitted at once. A
     * designated channel that is found is paid. A designated channel that is missing while
     * onlyDesignatedChannel is set ends with a channel error. Next come the "alipay" one-step
     * dialog and the "alipay" guide when "alipay" is the default key, then the same two for
     * "epay", and finally the selector. Example: with both channels present, neither one-step, and
     * default key "epay", the "alipay" checks fail and the guide opens for "epay".
     */
    private void selectDefaultChannel() {
        OrderInit.PayChannel designatedChannel = null;

        stateMachine.setState(PayState.STATE_INIT);

        // Bridge orders skip every channel choice, and the state stays STATE_INIT.
        if (orderInit.isBridgeOrder()) {
            submitMPayBridgeOrder(((PayIntentData3) intentData).orderId);
            return;
        }

        final boolean hasDesignatedChannelKey = !TextUtils.isEmpty(((PayIntentData3) intentData).channelKey);
        if (hasDesignatedChannelKey) {
            designatedChannel = orderInit.findChannel(((PayIntentData3) intentData).channelKey);
        }
        if (hasDesignatedChannelKey) {
            if (null != designatedChannel) {
                stateMachine.setState(PayState.STATE_DESIGNATED);
                // With onlyDesignatedChannel set, the channel is marked before paying; in both
                // cases it is paid with usingSelected true.
                boolean useDefaultSelection = ((PayIntentData3) intentData).onlyDesignatedChannel;
                if (useDefaultSelection) {
                    designatedChannel.markDesignated();
                }
                payByChannel(designatedChannel, true);
                return;
            }

            // A designated key that matches no channel falls through to the normal choice unless
            // only that channel is allowed.
            if (((PayIntentData3) intentData).onlyDesignatedChannel) {
                // not found specified pay method, so show result message
                payManager.notifyChannelError(PayStep.NextStep.GAME, ResourceUtils.getString(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        final OrderInit.PayChannel aliPayChannel = orderInit.findChannel("alipay");
        final OrderInit.PayChannel epayChannel = orderInit.findChannel("epay");
        if (null != aliPayChannel) {
            if (orderInit.isAlipayOneStepEnabled()) {
                showOneStepGuide(aliPayChannel);
                return;
            }
            if ("alipay".equals(orderInit.defaultChannelKey)) {
                showAlipayGuide(aliPayChannel);
                return;
            }
        }
        if (null != epayChannel) {
            if (orderInit.isEpayOneStepEnabled()) {
                showOneStepGuide(epayChannel);
                return;
            }
            if ("epay".equals(orderInit.defaultChannelKey)) {
                showAlipayGuide(epayChannel);
                return;
            }
        }

        showChannelSelector();
    }

    /**
     * These static bridges let PayChannelCallback, DeferredChannelCallback and the anonymous
     * callbacks reach the private flow methods.
     */
    public static void runDefaultSelection(BasePayActivity activity) {
        activity.selectDefaultChannel();
    }

    public static void onChannelError(BasePayActivity activity, String message, OrderInit.PayChannel channel) {
        activity.handleChannelError(message, channel);
    }

    /**
     * Payment results from channel callbacks, the engine and failed requests all pass through here
     * into startPayResult, which ignores them after completion.
     */
    public static void notifyResult(BasePayActivity activity, int code, PaymentResult payResult, String message, OrderInit.PayChannel channel) {
        activity.startPayResult(code, payResult, message, channel);
    }

    public static void continueWithChannel(BasePayActivity activity, String message, OrderInit.PayChannel channel) {
        activity.showChannelNotInstalled(message, channel);
    }

    public static void retryOrderInit(BasePayActivity activity) {
        activity.requestOrderInit();
    }

    public static void retryEcardInfo(BasePayActivity activity) {
        activity.requestEcardInfo();
    }

    public static void openCheckStandWith(BasePayActivity activity, boolean flag) {
        activity.openCheckStand(flag);
    }

    public static void showToast(BasePayActivity activity, String tips) {
        activity.toast(tips);
    }

    public static IntentData getIntentData(BasePayActivity activity) {
        return activity.intentData;
    }

    public abstract OrderInit.PayChannel getDefaultChannel();

    public abstract void payWithChannelKey(String key);

    public abstract void onEcardAccepted();

    /**
     * Passes false to the subclass; overridable.
     */
    public void showChannelSelector() {
        setChannelSelectorVisible(false);
    }

    /**
     * Only PayStep results are handled. For request code 2 with channelFailed set, the step goes
     * straight to the result screen when only the designated channel is allowed, and to
     * handleChannelError otherwise. In every other case, request code 2 or a finished step
     * notifies the game, after flagging the account as paid for login type 2 with result code 0 or
     * 2. An unfinished step with request code 0 opens the result screen, request code 1 refreshes
     * the ecard info, and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        StringBuildHelper.logStringInt("onActivityResult... ", resultCode);
        if (resultData instanceof PayStep) {
            PayStep step = (PayStep)resultData;
            if (2 != requestCode || !step.channelFailed) {
                if (2 == requestCode || step.isFinished()) {
                    if (null != accountInfo && 2 == accountInfo.loginType && (0 == step.resultCode || 2 == step.resultCode)) {
                        // Opens a separate storage for the same game id as the field.
                        AccountStorage storage = new AccountStorage(activity, ((PayIntentData3)intentData).getGameId());
                        AccountFlags useCpLaunch = storage.getAccountFlagStore().load();
                        // The flag is written only when the stored flags exist and are not yet
                        // set.
                        if (null != useCpLaunch && !useCpLaunch.hasPaid) {
                            useCpLaunch.hasPaid = true;
                            storage.getAccountFlagStore().save(useCpLaunch);
                        }
                    }
                    notifyGameResult(step);
                } else if (0 == requestCode) {
                    startPayResult(step.resultCode, step.paymentResult, step.message, step.channel);
                } else if (1 == requestCode) {
                    requestEcardInfo();
                }
            } else {
                if (((PayIntentData3) intentData).onlyDesignatedChannel) {
                    startPayResult(step.resultCode, step.paymentResult, step.message, step.channel);
                    return;
                }
                handleChannelError(step.message, step.channel);
            }
        }
    }


    private void notifyGameResult(PayStep step) {
        payManager.notifyResult(PayStep.NextStep.GAME, step.resultCode, step.paymentResult, step.message);
    }

    /**
     * Once the state is STATE_COMPLETE, every later result is ignored.
     */
    private void startPayResult(int resultCode, PaymentResult payResult, String message, OrderInit.PayChannel channel) {
        Logger2.debug("startPayResultActivity...");
        if (stateMachine.isComplete()) {
            Logger2.debug("CheckStandState has completed, startPayResultActivity ignore");
            return;
        }
        // useCpLaunch is true in the "alipay" one-step guide state or for a one-step channel, but
        // never in the designated state.
        boolean forceNextUseCpLaunch = stateMachine.isAlipayOneStepGuide();
        boolean isOneStep = channel != null && channel.isOneStepPay();
        boolean useCpLaunch = (forceNextUseCpLaunch || isOneStep) && !stateMachine.isDesignated();
        // A null channel gives a null price and an empty key; a channel without a price (the
        // engine's) shows the order's.
        PayIntentData payIntentData = new PayIntentData((PayIntentBase)this.intentData)
                .setOrderId(((PayIntentData3) intentData).orderId)
                .setResult(resultCode, payResult, message)
                .setPayInfo(getProductName(), channel == null ? null : channel.getPrice() != null ? channel.getPrice() : orderInit.getPrice(), channel == null ? "" : channel.id, useCpLaunch);
        openPayResult(payIntentData);
        // In either "alipay" one-step state the engine keeps polling and the state is not
        // completed, so a later result can open the result screen again.
        if (!stateMachine.isAlipayOneStep()) {
            stopEngine();
            stateMachine.setState(PayState.STATE_COMPLETE);
        }
    }
}
