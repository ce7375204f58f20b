/*
 * Holds process-wide payment state in a lazily created singleton. init sets the activity, account,
 * app id, config and account storage. The current OrderInit and its polling engine are cached
 * between cacheOrderInit and clearOrderInit, alongside an Epay degrade flag. init must run before
 * getUserConfig or getPayStyle, since both read the storage it creates; the static activity
 * selectors rely on getPayStyle too. Channel lookups go through the cached order, and cancelEngine
 * stops its polling.
 */
package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.server.util.UiStyleUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.pay.engine.PollOrderResultEngine;

public class PayContext {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PayContext instance;
    private Activity activity;
    private String accountId;
    private String appId;
    private MpayConfig config;
    private AccountStorage storage;

    private OrderInit orderInit;
    private PollOrderResultEngine engine;
    private boolean epayDegraded;

    private PayContext() {}

    public static ActivityLauncher.ActivityName getPayResultActivity() {
        int payStyle = getInstance().getPayStyle();
        // Styles 2 and 3 share PayResult2Activity; style 1 uses PayResultActivity.
        if (payStyle == 2 || payStyle == 3) {
            return ActivityLauncher.ActivityName.PayResult2Activity;
        }
        return ActivityLauncher.ActivityName.PayResultActivity;
    }

    public static ActivityLauncher.ActivityName getSelectChannelActivity() {
        int payStyle = getInstance().getPayStyle();
        // Style 1 gives SelectPayChannelActivity, style 2 gives SelectPayChannel2Activity and
        // style 3 gives SelectPayChannel3Activity.
        if (payStyle != 2) {
            return payStyle != 3 ? ActivityLauncher.ActivityName.SelectPayChannelActivity : ActivityLauncher.ActivityName.SelectPayChannel3Activity;
        }
        return ActivityLauncher.ActivityName.SelectPayChannel2Activity;
    }

    public static PayContext getInstance() {
        if (instance == null) {
            synchronized (PayContext.class) {
                if (instance == null) {
                    instance = new PayContext();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, String accountId, String appId, MpayConfig mpayConfig) {
        this.activity = activity;
        this.accountId = accountId;
        this.appId = appId;
        this.config = mpayConfig;
        // The storage is rebuilt for the given account each time init runs.
        this.storage = new AccountStorage(activity, accountId);
    }

    public UserConfig2 getUserConfig() {
        return this.storage.getGameStorage().getConfig();
    }

    // 3: new pay UI style, 2: second style, 1: default style
    public int getPayStyle() {
        // A new or variant payUiStyle wins and gives 3 even when payStyle2Enabled is set.
        // Otherwise the flag chooses 2, else 1. For example, payStyle2Enabled true with an older
        // UI style gives 2.
        UserConfig2 userConfig = getInstance().getUserConfig();
        return (UiStyleUtils.isNewStyle(userConfig.payUiStyle) || UiStyleUtils.isNewStyleVariant(userConfig.payUiStyle)) ? 3 : userConfig.payStyle2Enabled ? 2 : 1;
    }

    public boolean isEpayDegraded() {
        return this.epayDegraded;
    }

    public void cancelEngine() {
        // The field is read once into a local, so the null check and the stop call act on the same
        // engine.
        PollOrderResultEngine pollOrderResultEngine = this.engine;
        if (pollOrderResultEngine != null) {
            pollOrderResultEngine.stopPollOrderResult();
        }
    }

    /**
     * Never returns null. With no cached order or an unknown channel it returns EMPTY, whereas
     * findChannel returns null.
     */
    public OrderInit.PayChannel getChannelOrDefault(String channelId) {
        OrderInit order = this.orderInit;
        if (order == null) {
            return OrderInit.PayChannel.EMPTY;
        }
        OrderInit.PayChannel channel = order.findChannel(channelId);
        return channel != null ? channel : OrderInit.PayChannel.EMPTY;
    }

    /**
     * Replaces any previous order and engine; the old engine is not stopped here.
     */
    public void cacheOrderInit(OrderInit orderInit, PollOrderResultEngine pollOrderResultEngine) {
        Logger2.debug("PayContext: cacheOrderInit: " + orderInit);
        this.orderInit = orderInit;
        this.engine = pollOrderResultEngine;
    }

    /**
     * Only drops the references. Polling is stopped separately, through cancelEngine.
     */
    public void clearOrderInit() {
        Logger2.debug("PayContext: clearOrderInit");
        this.orderInit = null;
        this.engine = null;
    }

    public OrderInit.PayChannel findChannel(String channelId) {
        OrderInit order = this.orderInit;
        if (order == null) {
            return null;
        }
        return order.findChannel(channelId);
    }

    /**
     * The flag is kept until overwritten; clearOrderInit does not reset it.
     */
    public void cacheEpayDegrade(boolean degraded) {
        Logger2.debug("PayContext: cacheEpayDegrade: " + degraded);
        this.epayDegraded = degraded;
    }
}
